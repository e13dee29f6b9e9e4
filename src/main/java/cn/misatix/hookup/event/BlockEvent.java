/*
 * Immutable event carrying one chat user name, set once in the constructor.
 */
package cn.misatix.hookup.event;

public class BlockEvent {

    private final String hxName;

    public BlockEvent(String hxName) {
        this.hxName = hxName;
    }

    public String getHxName() {
        return hxName;
    }
}
