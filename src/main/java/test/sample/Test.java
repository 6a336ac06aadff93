/*
 * Tries out fixed-point string conversion in main: a decimal string is first padded or cut to
 * exactly nPLength fraction digits with the point removed, then the digits are split again and the
 * point restored only when the fraction is non-zero. mtest builds a JexBIZException with
 * sub-exceptions, stores it in a JexDataTest and reads it back both from the exception and through
 * JexDomainUtil.
 */
package test.sample;

import jex.exception.JexBIZException;
import jex.exception.JexSubException;
import jex.util.JexDomainUtil;
import jex.util.JexUtil;

public class Test
{
	public static void main(String[] args) throws Throwable
	{
		
		String strValue = "100.00";
		int nIndex = strValue.indexOf(".");
		int nPLength = 2;
		if(nIndex!=-1)
		{
			String strTmp = strValue.substring(nIndex+1);
			int nPointLength = strTmp.length();
			// Example: "1.5" gives strTmp "5", one digit short, so one zero is taken from the
			// 100-zero pad to make "50", while "1.234" is cut to "23"; the pad limits nPLength to
			// 100.
			if(nPointLength<nPLength)
				strTmp += "0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000".substring(0,nPLength-nPointLength);
			else if(nPointLength>nPLength)
				strTmp = strTmp.substring(0,nPLength);
			// For "100.00" this yields "10000": the integer part followed by exactly nPLength
			// fraction digits.
			strValue = strValue.substring(0,nIndex)+strTmp;
		} else {
			strValue = strValue + "0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000".substring(0,nPLength);
		}
		System.out.println(strValue);

		String strResult = strValue;
		if(nPLength>0) {
			int nLength = strResult.length()-nPLength;
			String strPoint = strResult.substring(nLength);
			// The last nPLength characters are the fraction; a zero value such as "00" drops it,
			// giving "100", while "150" becomes "1.50".
			if(JexUtil.toInt(strPoint)>0)
				strResult = strResult.substring(0,nLength)+"."+strPoint;
			else
				strResult = strResult.substring(0,nLength);

		}
		System.out.println(strResult);
	}
	
	private void mtest() {
		JexDataTest data = new JexDataTest();
		JexBIZException je = new JexBIZException("MAIN","메인 메시지");
		je.addSubExcepion(new JexSubException("SUB1","서브1"));
		je.addSubExcepion(new JexSubException("SUB2","서브2"));
		je.addSubExcepion(new JexSubException("SUB3","서브3"));
		je.addSubExcepion(new JexSubException("SUB4","서브4"));
		je.addSubExcepion(new JexSubException("SUB5","서브5"));
		
		// The error is copied into the data object so that je2 can be rebuilt from it and the
		// JexDomainUtil readings below can be compared with the exception's own.
		JexDomainUtil.setErrorData(data, je);
		
		System.err.println(data.toJSONString());
		je.printStackTrace();
		System.err.println("==============================");
		JexBIZException je2 = new JexBIZException(data);
		je2.printStackTrace();
		System.err.println("==============================");

		System.err.print(je.getCode());
		System.err.println(" "+je.getMessage());
		for(int i=0;i<je.getSubExceptionSize();i++) {
			JexSubException se = je.getSubException(i);
			System.err.print(se.getCode());
			System.err.println(" "+se.getMessage());
		}
		System.err.println("==============================");

		System.err.print(JexDomainUtil.getErrorCode(data));
		System.err.println(" "+JexDomainUtil.getErrorMessage(data));
		for(int i=0;i<JexDomainUtil.getSubErrorSize(data);i++) {
			System.err.print(JexDomainUtil.getSubErrorCode(data,i));
			System.err.println(" "+JexDomainUtil.getSubErrorMessage(data,i));
		}
	}
}
