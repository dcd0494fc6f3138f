/*
 * Derives Box2D collision filter bits for contact groups read from list. init checks the group
 * count, indexes groups by id, makes every contact relation two-sided, gives each group one
 * category bit by its list position, and builds each mask from the bits of the groups it contacts.
 * list must be set before init, and call only works between init and destroy. Example: if A lists
 * B, then B gains A; A gets bit 1 and B gets bit 2, so A's mask gains 2 and B's gains 1.
 */
package lorvario.common.gdx.box2d.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lorvario.common.gdx.box2d.model.info.ContactGroupInfo;
import lorvario.util.lang.AbstractIdEntity;
import lorvario.util.lang.Callable;
import lorvario.util.lang.IdAware;
import lorvario.util.lang.Initializing;

/**
 * Box2D supports only 16 category bits, so no more than 16 contact groups are allowed.
 */
public class ContactGroupInfoFactory implements Callable.CRP<ContactGroupInfo, String>, Initializing {

    /**
     * Matches the 16 bits of a short category.
     */
    static final int MAX_GROUPS = 16;

    public List<ContactGroupInfo> list;

    /**
     * Filled by init from list, keyed by id, and used by call.
     */
    Map<String, ContactGroupInfo> map;

    @Override
    public void init() {
        if (list.size() > MAX_GROUPS){
            throw new RuntimeException("Too many contact groups (" + list.size() + "), "+MAX_GROUPS+" max");
        }
        map = IdAware.Impl.map(list);

        /** establish two-sided relations */
        for (ContactGroupInfo info : list){
            if (info.contacts == null){
                continue;
            }
            for (String contactId : info.contacts){
                ContactGroupInfo other = AbstractIdEntity.findEntity(list, contactId);
                if (other.contacts == null){
                    other.contacts = new ArrayList<>();
                }
                if (!other.contacts.contains(info.id)){
                    other.contacts.add(info.id);
                }
            }
        }

        int i = 0;
        for (ContactGroupInfo info : list){
            // Category bits follow list order, so reordering the list changes every group's bits.
            // Index 15 gives 1<<15, which becomes the short sign bit.
            info.index = i++;
            /** only 16 category bits */
            info.categoryBits = (short) (1 << info.index);
        }
        for (ContactGroupInfo info : list){
            if (info.contacts != null) {
                for (String contactId : info.contacts){
                    ContactGroupInfo contactInfo = call(contactId);
                    // Bits are ORed into whatever maskBits the group already held.
                    info.maskBits |= contactInfo.categoryBits;
                }
            }
            if (Boolean.TRUE.equals(info.allContacts)){
                // allContacts sets every bit, which replaces the mask built from contacts and lets
                // the group collide with all categories.
                info.maskBits = -1;
            }
        }
    }

    @Override
    public void destroy() {
        map = null;
        list = null;
    }

    @Override
    public ContactGroupInfo call(String id) {
        // An unknown id throws instead of returning null, so init fails if a listed contact id has
        // no group.
        ContactGroupInfo info = map.get(id);
        if (info == null){
            throw new NullPointerException("ContactGroupInfo not found for id:" + id);
        }
        return info;
    }
}
