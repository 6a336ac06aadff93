package jex.adapter;

import java.util.Map;

import jex.biz.web.WebData;
import jex.data.JexData;
import jex.data.JexDataAbstractImpl;
import jex.sys.JexErrorManager;

/** Test result maker: puts the servlet's init-param "tag" before OUT; a failure becomes OUT "refused:<code>". */
public class WebMaker implements IJexAdapterResultMaker2 {
	private Object _tag = null;

	public void initiation(Map<?, ?> property) {
		_tag = property.get("tag");
	}

	public JexData makeResult(JexData in, JexData out) {
		((JexDataAbstractImpl) out).put("OUT", _tag + String.valueOf(((JexDataAbstractImpl) out).get("OUT")));
		return out;
	}

	public JexData makeExceptionResult(JexData in, Throwable t) {
		WebData result = new WebData.WEB_ECHO();
		result.put("OUT", _tag + "refused:" + JexErrorManager.getJexErrorCode(t));
		return result;
	}
}
