/* Stand-in peer library (not the maker's code): a Robot Framework library that plays the platform's other
   components (publishers of types, records, chains, functions and message queues) on the stand-in MKV engine. */
import org.robotframework.javalib.library.AnnotationLibrary;

public class MkvPeer extends AnnotationLibrary {
    public MkvPeer() {
        super("com/selvolix/robotframework/mkvpeer/keywords/**.class");
    }
}
