// Stand-in for rxhttp's annotation rxhttp.wrapper.annotation.Parser (names the asXxx methods of the generated RxHttp).
package rxhttp.wrapper.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface Parser {
    String name();
}
