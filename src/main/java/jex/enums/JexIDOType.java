/*
 * Enumerates the column data types a JEX domain field can declare, pairing each with the
 * java.sql.Types code that getJavaType returns so JDBC calls can be typed from a domain
 * definition. Constants with their own body override getJavaType; DYNAMIC and EXT1 through EXT10
 * do not, so they fall back to the base method and report -1. Only EXT1 to EXT10 override
 * isExtensionType to return true, which lets callers separate project-specific slots from the
 * predefined ones. Several names share one code, such as INT with INTEGER.
 */
package jex.enums;

import java.io.Serializable;

/**
 * JEX DOMAIN의 DATA TYPE을 표현하는 enum
 *
 */
public enum JexIDOType implements Serializable {
	//java.sql.Types의 속성들을 enum으로 정의한다.
	BIT {
		public int getJavaType() {
			return java.sql.Types.BIT;
		}
	},
	TINYINT {
		public int getJavaType() {
			return java.sql.Types.TINYINT;
		}
	},
	SMALLINT {
		public int getJavaType() {
			return java.sql.Types.SMALLINT;
		}
	},
	INTEGER {
		public int getJavaType() {
			return java.sql.Types.INTEGER;
		}
	},
	/**
	 * INT is an alias: both it and INTEGER report java.sql.Types.INTEGER, so code comparing by
	 * getJavaType cannot tell them apart, while code comparing the constants can.
	 */
	INT {
		public int getJavaType() {
			return java.sql.Types.INTEGER;
		}
	},
	BIGINT {
		public int getJavaType() {
			return java.sql.Types.BIGINT;
		}
	},
	FLOAT {
		public int getJavaType() {
			return java.sql.Types.FLOAT;
		}
	},
	REAL {
		public int getJavaType() {
			return java.sql.Types.REAL;
		}
	},
	DOUBLE {
		public int getJavaType() {
			return java.sql.Types.DOUBLE;
		}
	},
	LONG {
		public int getJavaType() {
			return java.sql.Types.DOUBLE;
		}
	},
	NUMERIC {
		public int getJavaType() {
			return java.sql.Types.NUMERIC;
		}
	},
	/**
	 * NUMBER is an alias that reports the same code as NUMERIC.
	 */
	NUMBER {
		public int getJavaType() {
			return java.sql.Types.NUMERIC;
		}
	},
	DECIMAL {
		public int getJavaType() {
			return java.sql.Types.DECIMAL;
		}
	},
	CHAR {
		public int getJavaType() {
			return java.sql.Types.CHAR;
		}
	},
	VARCHAR {
		public int getJavaType() {
			return java.sql.Types.VARCHAR;
		}
	},
	/**
	 * VARCHAR2 reports plain VARCHAR, so JDBC sees it exactly as it sees VARCHAR.
	 */
	VARCHAR2 {
		public int getJavaType() {
			return java.sql.Types.VARCHAR;
		}
	},
	LONGVARCHAR {
		public int getJavaType() {
			return java.sql.Types.LONGVARCHAR;
		}
	},
	DATE {
		public int getJavaType() {
			return java.sql.Types.DATE;
		}
	},
	TIME {
		public int getJavaType() {
			return java.sql.Types.TIME;
		}
	},
	TIMESTAMP {
		public int getJavaType() {
			return java.sql.Types.TIMESTAMP;
		}
	},
	BINARY {
		public int getJavaType() {
			return java.sql.Types.BINARY;
		}
	},
	VARBINARY {
		public int getJavaType() {
			return java.sql.Types.VARBINARY;
		}
	},
	LONGVARBINARY {
		public int getJavaType() {
			return java.sql.Types.LONGVARBINARY;
		}
	},
	NULL {
		public int getJavaType() {
			return java.sql.Types.NULL;
		}
	},
	OTHER {
		public int getJavaType() {
			return java.sql.Types.OTHER;
		}
	},
	JAVA_OBJECT {
		public int getJavaType() {
			return java.sql.Types.JAVA_OBJECT;
		}
	},
	DISTINCT {
		public int getJavaType() {
			return java.sql.Types.DISTINCT;
		}
	},
	STRUCT {
		public int getJavaType() {
			return java.sql.Types.STRUCT;
		}
	},
	ARRAY {
		public int getJavaType() {
			return java.sql.Types.ARRAY;
		}
	},
	BLOB {
		public int getJavaType() {
			return java.sql.Types.BLOB;
		}
	},
	CLOB {
		public int getJavaType() {
			return java.sql.Types.CLOB;
		}
	},
	REF {
		public int getJavaType() {
			return java.sql.Types.REF;
		}
	},
	DATALINK {
		public int getJavaType() {
			return java.sql.Types.DATALINK;
		}
	},
	BOOLEAN {
		public int getJavaType() {
			return java.sql.Types.BOOLEAN;
		}
	},
	//엔진이 부여하는 타입에 추가한다.
	STRING {
		// STRING, one of the engine-assigned types, also binds as VARCHAR.
		public int getJavaType() {
			return java.sql.Types.VARCHAR;
		}
	},
	/**
	 * DYNAMIC has no body, so getJavaType gives -1 and isExtensionType gives false.
	 */
	DYNAMIC,
	//PROJECT SPECIFIC
	EXT1 {
		// The extension slots keep the base getJavaType, so each of them reports -1 and has no
		// JDBC code of its own.
		@Override
		public boolean isExtensionType() {
			return true;
		}
	},
	EXT2 {
		@Override
		public boolean isExtensionType() {
			return true;
		}
	},
	EXT3 {
		@Override
		public boolean isExtensionType() {
			return true;
		}
	},
	EXT4 {
		@Override
		public boolean isExtensionType() {
			return true;
		}
	},
	EXT5 {
		@Override
		public boolean isExtensionType() {
			return true;
		}
	},
	EXT6 {
		@Override
		public boolean isExtensionType() {
			return true;
		}
	},
	EXT7 {
		@Override
		public boolean isExtensionType() {
			return true;
		}
	},
	EXT8 {
		@Override
		public boolean isExtensionType() {
			return true;
		}
	},
	EXT9 {
		@Override
		public boolean isExtensionType() {
			return true;
		}
	},
	EXT10 {
		@Override
		public boolean isExtensionType() {
			return true;
		}
	};
	
	/**
	 * 해당 타입과 매핑되는 java.sql.Types의 값을 돌려준다.
	 * 매핑이 없는 경우 -1.
	 * 
	 * @return
	 */
	public int getJavaType() {
		// Default for every constant without its own getJavaType, which here means DYNAMIC and
		// EXT1 through EXT10.
		return -1;
	}

	/**
	 * Predefined된 type이기 때문에 false
	 */
	public boolean isExtensionType() {
		// Base answer for all predefined constants; only EXT1 to EXT10 override it.
		return false;
	}
}
