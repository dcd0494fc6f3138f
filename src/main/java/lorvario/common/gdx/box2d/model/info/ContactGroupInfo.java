/*
 * Names a contact group whose transient category and mask bits BodyInfoFactory ORs into each
 * fixture filter.
 */
package lorvario.common.gdx.box2d.model.info;

import java.util.List;

import lorvario.util.lang.AbstractIdEntity;

public class ContactGroupInfo extends AbstractIdEntity {

    public List<String> contacts;

    public Boolean allContacts;

    public transient int index;

    public transient short categoryBits;

    public transient short maskBits;
}
