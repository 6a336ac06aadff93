-- PostgreSQL tables of the system logger (jex.log.impl.JexDefaultSystemLogger and the DB log
-- handlers in jex.log.handler.db), written through resource <monitoring@target_db>_SYSTEM.
-- Columns as the inserts in jex/log/impl/ido/DJEX_*_LOG_C01In.java bind them:
-- dates are text (TR_DT YYYYMMDD, TR_TM hh24miss, REG_DT yyyymmddhh24miss).
-- No unique keys: a failed insert is retried from the handler's backup files.

CREATE TABLE IF NOT EXISTS JEX_TRSC_STR_LOG (
	PRJ_ID        varchar,
	UUID          varchar,
	TRSC_SEQ_NO   varchar,
	TRSC_KIND_CD  varchar,
	CMP_ID        varchar,
	CMP_NM        varchar,
	BIZ_UUID      varchar,
	LGIN_UUID     varchar,
	TR_DT         varchar(8),
	TR_TM         varchar(6),
	SVC_ID        varchar,
	USR_ID        varchar,
	USR_IP        varchar,
	REG_DT        varchar(14),
	-- extra fields; jex.xml monitoring@extField names other columns instead
	COM_ITEM_1    varchar,
	COM_ITEM_2    varchar,
	COM_ITEM_3    varchar,
	COM_ITEM_4    varchar,
	COM_ITEM_5    varchar,
	COM_ITEM_6    varchar,
	COM_ITEM_7    varchar,
	COM_ITEM_8    varchar,
	COM_ITEM_9    varchar,
	COM_ITEM_10   varchar
);

CREATE TABLE IF NOT EXISTS JEX_TRSC_END_LOG (
	PRJ_ID        varchar,
	UUID          varchar,
	TRSC_SEQ_NO   varchar,
	TRSC_KIND_CD  varchar,
	CMP_ID        varchar,
	RSPS_CD       varchar,
	TRSC_NORM_YN  varchar,
	TR_DT         varchar(8),
	TR_TM         varchar(6),
	ACHV_DRTM     bigint,      -- elapsed ms
	REG_DT        varchar(14)
);

CREATE TABLE IF NOT EXISTS JEX_TRSC_IO_LOG (
	PRJ_ID        varchar,
	UUID          varchar,
	TRSC_SEQ_NO   varchar,
	TRSC_KIND_CD  varchar,
	CMP_ID        varchar,
	IO_DV_CD      varchar,  -- I / O
	IMG_LOG       text,
	REG_DT        varchar(14)
);

CREATE TABLE IF NOT EXISTS JEX_TRSC_ERR_LOG (
	PRJ_ID        varchar,
	UUID          varchar,
	TRSC_SEQ_NO   varchar,
	TRSC_KIND_CD  varchar,
	CMP_ID        varchar,
	IMG_LOG       text,
	REG_DT        varchar(14)
);

-- used instead of the IO and ERR tables when monitoring@massData is on
CREATE TABLE IF NOT EXISTS JEX_MASS_DAT_LOG (
	PRJ_ID                varchar,
	UUID                  varchar,
	TRSC_SEQ_NO           varchar,
	TRSC_KIND_CD          varchar,
	CMP_ID                varchar,
	MASS_DAT_LOG_DAT_TP   varchar,  -- I / O / E
	MASS_DAT_LOG_DAT_SEQ  numeric,
	MASS_DAT_LOG_DAT      varchar,
	TR_DT                 varchar(8),
	TR_TM                 varchar(6),
	REG_DT                varchar(14)
);

-- written when monitoring@login is set
CREATE TABLE IF NOT EXISTS JEX_LGIN_TRSC_LOG (
	PRJ_ID        varchar,
	UUID          varchar,
	TRSC_SEQ_NO   varchar,
	TR_DT         varchar(8),
	TR_TM         varchar(6),
	RSPS_CD       varchar,
	TRSC_NORM_YN  varchar,
	SVC_ID        varchar,
	USR_ID        varchar,
	USR_IP        varchar,
	REG_DT        varchar(14)
);
