/*
 * Abstract subclass that only passes its manager to the parent constructor and declares an empty
 * nested ResumeState type.
 */
package transfer;

import progress.TransferManager;

public abstract class ResumeTransferListener extends AbstractTransferListener {

    public ResumeTransferListener(TransferManager manager) {
        super(manager);
    }

    public static final class ResumeState {
    }
}
