/*
 * Holds collision filter settings for a body: category and mask bits as shorts, like Box2D's
 * Filter fields, enum lists for them, and a group index.
 */
package lorvario.common.gdx.box2d.model.info;

import java.util.List;

import lorvario.beanmodel.BeanModelInfo;
import lorvario.util.lang.AbstractIdEntity;

public class ContactInfo extends AbstractIdEntity {

    @BeanModelInfo(description = "contact categories unit belongs to")
    public short categoryBits;

    public List<Enum<?>> categories;

    @BeanModelInfo(description = "contact categories this item collides with, separated by '|'")
    public short maskBits;

    public List<Enum<?>> masks;

    public short groupIndex;

}
