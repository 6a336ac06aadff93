package jex.json.ext;

/**
 * An object that writes itself as JSON text in the forms of jex.json.parser.JexJSONParser:
 * plain, simple (items only), Jex-wrapped ({"id":{...}}) and masked.
 */
public interface JexJSONAware {
	public String toJSONString();

	public String toSimpleJSONString();

	public String toJSONJexString();

	public String toJSONMaskString();
}
