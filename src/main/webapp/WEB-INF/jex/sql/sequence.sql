-- PostgreSQL objects of the DB sequences (jex.util.seq), reached through the <id>_SYSTEM resource.
-- JEX_NOGT_MGNT: one counter per id (id or id_subId) and date (pvdate pattern, default YYYYMMDD).
--   type dbnf (JexDBNotFunctionSeq) reads it "for update", then inserts or updates it itself.
--   type db   (JexDBDefaultSeq) calls JEX_NGMG_P_A_F below.

CREATE TABLE IF NOT EXISTS JEX_NOGT_MGNT (
	NOGT_ID      varchar NOT NULL,
	NOGT_DT      varchar NOT NULL,
	NOGT_TM      varchar,              -- hh24miss of the last change
	NOGT_SEQ_NO  integer NOT NULL,
	PRIMARY KEY (NOGT_ID, NOGT_DT)
);

-- {? = call JEX_NGMG_P_A_F(NOGT_ID, NOGT_DT, NOGT_TM, NOGT_UPDATE)} (DJex_NGMG_P_A_FIn):
-- returns the next number of (id, date), 1 for a new pair. NOGT_UPDATE 0 only reads it,
-- anything else stores it. A null date (no pvdate) keys the counter by id alone.
CREATE OR REPLACE FUNCTION JEX_NGMG_P_A_F(p_id varchar, p_dt varchar, p_tm varchar, p_update integer)
RETURNS integer
LANGUAGE plpgsql
AS $$
DECLARE
	v_dt  varchar := COALESCE(p_dt, '');
	v_seq integer;
BEGIN
	IF p_update = 0 THEN
		SELECT NOGT_SEQ_NO + 1 INTO v_seq
		  FROM JEX_NOGT_MGNT
		 WHERE NOGT_ID = p_id AND NOGT_DT = v_dt;
		RETURN COALESCE(v_seq, 1);
	END IF;

	INSERT INTO JEX_NOGT_MGNT (NOGT_ID, NOGT_DT, NOGT_TM, NOGT_SEQ_NO)
	VALUES (p_id, v_dt, p_tm, 1)
	ON CONFLICT (NOGT_ID, NOGT_DT)
	DO UPDATE SET NOGT_SEQ_NO = JEX_NOGT_MGNT.NOGT_SEQ_NO + 1,
	              NOGT_TM     = EXCLUDED.NOGT_TM
	RETURNING NOGT_SEQ_NO INTO v_seq;
	RETURN v_seq;
END;
$$;
