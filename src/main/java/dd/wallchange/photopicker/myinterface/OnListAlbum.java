/*
 * Callback that hands an ImageModel to implementers through OnItemListAlbumClick.
 */
package dd.wallchange.photopicker.myinterface;

import dd.wallchange.photopicker.ImageModel;

public interface OnListAlbum {
    void OnItemListAlbumClick(ImageModel imageModel);
}
