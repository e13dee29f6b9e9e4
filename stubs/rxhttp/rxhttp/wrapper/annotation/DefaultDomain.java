// Stand-in for rxhttp's annotation rxhttp.wrapper.annotation.DefaultDomain (marks the base URL of relative paths).
package rxhttp.wrapper.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
public @interface DefaultDomain {
}
