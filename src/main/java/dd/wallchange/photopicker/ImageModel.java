package dd.wallchange.photopicker;

import java.io.Serializable;

/**
 * A photo or a folder of photos: its name, a file (the photo, or the folder's cover), its folder
 * and, for a folder, the number of its photos.
 */
public class ImageModel implements Serializable {
    private String name;
    private String pathFile;
    private String pathFolder;
    private int count;

    public ImageModel(String name, String pathFile, String pathFolder, int count) {
        this.name = name;
        this.pathFile = pathFile;
        this.pathFolder = pathFolder;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public String getPathFile() {
        return pathFile;
    }

    public String getPathFolder() {
        return pathFolder;
    }

    public int getCount() {
        return count;
    }
}
