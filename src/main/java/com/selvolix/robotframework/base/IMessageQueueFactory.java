/*
 * Creates a MessageQueue using a caller-supplied argument setter and arguments.
 */
package com.selvolix.robotframework.base;

public interface IMessageQueueFactory {

    public MessageQueue create(String source, String name, String separator,
            IArgumentSetter argumentSetter, Object... args);

}
