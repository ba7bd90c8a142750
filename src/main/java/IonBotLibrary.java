/*
 * Robot Framework library entry point: AnnotationLibrary picks up the keyword classes matching the
 * keywords package pattern, and the constructor registers an IonBotLibraryApplicationListener with
 * IonBotRepository.
 */
import com.selvolix.robotframework.ionbotlibrary.base.IonBotLibraryApplicationListener;
import com.selvolix.robotframework.ionbotlibrary.keywords.IonBotRepository;

import org.robotframework.javalib.library.AnnotationLibrary;

public class IonBotLibrary extends AnnotationLibrary
{
	public IonBotLibrary()
	{
		super( "com/selvolix/robotframework/ionbotlibrary/keywords/**.class" );
		
		/**
		 * Register the Application Listener implementation with the repository.
		 */
		IonBotRepository.addApplicationListener(new IonBotLibraryApplicationListener());
	}
}
