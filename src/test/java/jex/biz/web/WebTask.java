package jex.biz.web;

import jex.data.JexData;
import jex.task.AbstractTask;

/** Test services WEB_ECHO (JSON and form servlets) and WEB_FRAME (binary frame servlet). */
public class WebTask extends AbstractTask {
	public JexData echo(WebData.WEB_ECHO in) {
		in.put("OUT", "echo:" + in.get("IN"));
		return in;
	}

	public JexData frame(WebData.WEB_FRAME in) {
		WebData.WEB_FRAME.Out out = new WebData.WEB_FRAME.Out();
		out.put("ID", "WEB_FRAME");
		out.put("OUT", "echo:" + String.valueOf(in.get("IN")).trim());
		return out;
	}
}
