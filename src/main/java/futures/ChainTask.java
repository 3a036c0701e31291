package futures;

/** A success step: the result completes handle. */
public final class ChainTask {
    public final CallHandle handle;

    public ChainTask(CallHandle handle) {
        this.handle = handle;
    }
}
