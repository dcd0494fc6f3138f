package lorvario.common.gdx.unit.impl;

import lorvario.common.gdx.unit.UnitMessage;
import lorvario.common.gdx.unit.UnitMessageHandler;
import lorvario.context.impl.annotations.Bean;
import lorvario.util.lang.LangHelper;

/**
 * Base for handlers; the message type is the class's type argument. A bean (one per type), so
 * subclasses get their fields autowired.
 */
@Bean
public abstract class AbstractUnitMessageHandler<T extends UnitMessage> implements UnitMessageHandler<T> {

    private Class<T> messageType;

    @SuppressWarnings("unchecked")
    @Override
    public Class<T> getMessageType() {
        if (messageType == null) {
            messageType = (Class<T>) LangHelper.getGenericType(this);
        }
        return messageType;
    }
}
