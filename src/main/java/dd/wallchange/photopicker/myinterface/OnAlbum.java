/*
 * Callback that receives an int position through OnItemAlbumClick when implemented.
 */
package dd.wallchange.photopicker.myinterface;

public interface OnAlbum {
    void OnItemAlbumClick(int position);
}
