/*
 * Robot Framework library entry point: the constructor gives the annotation library two class-path
 * patterns to scan for keyword classes, then registers a listener for application lifecycle
 * events.
 */
import com.selvolix.robotframework.application.MkvLibraryApplicationListener;
import com.selvolix.robotframework.ionbotlibrary.keywords.IonBotRepository;

import java.util.Arrays;

import org.robotframework.javalib.library.AnnotationLibrary;

/**
 * Main class which extends the Annotation Library and registers the keywords.
 */
public class MkvLibrary extends AnnotationLibrary {
	public MkvLibrary() {
		super(Arrays.asList("com/selvolix/robotframework/keywords2/**.class",
				"com/selvolix/robotframework/keywords/**/*.class"));
		IonBotRepository.addApplicationListener(new MkvLibraryApplicationListener());
	}
}
