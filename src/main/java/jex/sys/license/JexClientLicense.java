/*
 * Command-line entry that runs the license check when the first argument is c, and otherwise
 * prints this machine's system name, processor count and local IP addresses.
 */
package jex.sys.license;

import jex.sys.JexSystemInfo;
import jex.sys.info.IJexSystemInfo;

public class JexClientLicense {
	public static void main(String[] args) {
		if(args!=null && args.length>0 && "c".equals(args[0])){
			JexLincenseManager.getInstance().checkLicense();
			System.out.println("================================================================================ ");
			System.out.println("검사 완료"); 
			System.out.println("================================================================================ ");
		}else{
			IJexSystemInfo jexSystemInfo = JexSystemInfo.getJexSystemInfo();
			StringBuffer sb = new StringBuffer();
			
			sb.append("name=").append(jexSystemInfo.getSystemName()).append("\n");
			sb.append("core=").append(jexSystemInfo.getSystemProcessCount()).append("\n");			
			// The ip line is left out when no address array is returned; addresses are joined with
			// commas.
			if(jexSystemInfo.getLocalIP() != null){
				sb.append("ip=");
				for(int i = 0; i < jexSystemInfo.getLocalIP().length; i++){
					if(i != 0)
						sb.append(",");
					sb.append(jexSystemInfo.getLocalIP()[i]);
				}
			}

			System.out.println("================================== SystemInfo ==================================");
			System.out.println(sb.toString());
			System.out.println("================================================================================ ");
		}
	}
}
