/*
 * Class-level annotation that tags a business plugin with an id and a name, both required since
 * neither has a default.
 */
package jex.sys.plugin.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention keeps both values readable through reflection.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface JexPluginForBiz {
	/**
	 * <pre>
	 * 플러그인 아이디
	 * </pre>
	 */
	public String id();

	/**
	 * <pre>
	 * 플러그인명
	 * </pre>
	 */
	public String name();
}
