/*
 * Runtime-retained qualifier whose string value becomes part of the binding key, as with the
 * floatpet database.
 */
package so.nian.inject;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Documented
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface ForTyped {
    String value() default "";
}
