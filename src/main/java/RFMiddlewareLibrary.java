/*
 * Registers the annotated keyword classes found under the keywords package path as one Robot
 * Framework library.
 */
import org.robotframework.javalib.library.AnnotationLibrary;

public class RFMiddlewareLibrary extends AnnotationLibrary {

    public RFMiddlewareLibrary() {
        super("com/selvolix/robotframework/rfmiddlewarelibrary/keywords/**.class");
    }

}
