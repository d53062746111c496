/*
 * Runtime-retained qualifier; ApplicationModule uses it to bind the Application as its Context.
 */
package so.nian.inject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Retention(RetentionPolicy.RUNTIME)
@Qualifier public @interface ForApplication {
}
