/*
 * Strips trailing '0' characters from a fixed string, so dsafasdf00000 prints [dsafasdf]; an empty
 * or all-zero string prints [0].
 */
package test;

public class HttpTest 
{
	public static void main(String[] args) throws Throwable
	{
		char[] chars = "dsafasdf00000".trim().toCharArray();
		
		int nIndex = -1;
		for ( int i = chars.length-1 ; i >= 0 ; i-- )
		{
			if ( chars[i] != '0' ) 
			{
				nIndex = i;
				break;
			}
		}
		String strResult = null;
		if ( nIndex == -1 )
		{
			strResult = String.valueOf('0'); 
		}
		else
		{
			strResult = new String( chars , 0 , nIndex+1 ); 
		}
		
		System.out.println("[" + strResult + "]");
	}
}
