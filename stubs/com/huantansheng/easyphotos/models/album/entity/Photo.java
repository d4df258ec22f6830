/* Replacement for EasyPhotos' picked picture (see EasyPhotos): its local file path. */
package com.huantansheng.easyphotos.models.album.entity;

public class Photo {
    /**
     * Only the path; the library's Photo also carries the uri and size.
     */
    public String path;

    public Photo(String path) {
        this.path = path;
    }
}
