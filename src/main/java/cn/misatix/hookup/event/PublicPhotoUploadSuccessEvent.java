/*
 * Immutable event carrying one count, newPhotoSize, fixed at construction and passed unchecked to
 * receivers.
 */
package cn.misatix.hookup.event;

public class PublicPhotoUploadSuccessEvent {

    private final int newPhotoSize;

    public PublicPhotoUploadSuccessEvent(int newPhotoSize) {
        this.newPhotoSize = newPhotoSize;
    }

    public int getNewPhotoSize() {
        return newPhotoSize;
    }
}
