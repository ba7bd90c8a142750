/* Stand-in for the MKV platform API (not the maker's code): a record of a type holding its current image
   (a published record, or a record of a message queue). */
package com.selvolix.mkv;

public class MkvRecord extends MkvObject {
    final MkvDaemon daemon;
    final String queue;
    private final MkvType type;
    volatile MkvSupply image;

    MkvRecord(MkvDaemon daemon, String name, MkvType type, String queue) {
        super(name);
        this.daemon = daemon;
        this.type = type;
        this.queue = queue;
        this.image = new MkvSupply(type, new Object[type.size()]);
    }

    public MkvType getMkvType() {
        return type;
    }

    /** @return the current image of the record */
    public MkvSupply getSupply() {
        return image;
    }
}
