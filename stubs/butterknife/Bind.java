/*
 * Stand-in for butterknife.Bind, the field annotation of Butter Knife 7. The binding itself is done
 * by the X$$ViewBinder classes in the source tree; this annotation only has to exist.
 */
package butterknife;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.RetentionPolicy.CLASS;

@Retention(CLASS) @Target(FIELD)
public @interface Bind {
  int[] value();
}
