/*
 * Creates MessageQueue instances with default wiring behind the IMessageQueueFactory interface.
 */
package com.selvolix.robotframework.base;

public class MessageQueueFactory implements IMessageQueueFactory {

    @Override
    public MessageQueue create(String source, String name, String separator, IArgumentSetter argumentSetter, Object... args) {
        return new MessageQueue(source, name, separator, argumentSetter, args);
    }

}
