/*
 * A Retrofit TypedFile whose reported name can be replaced: after setFileName with a non-null
 * name, fileName returns that name; otherwise the underlying file's own name is used.
 */
package com.bridetro.convoy.android.phone.service;

import java.io.File;

import retrofit.mime.TypedFile;

@SuppressWarnings("UnusedDeclaration")
public class CustomTypedFile extends TypedFile{

    private String mFileName;

    public void setFileName(String name){
        mFileName = name;
    }

    /** Constructs a new typed file. */
    public CustomTypedFile(String mimeType, File file) {
        super(mimeType, file);
    }

    @Override
    public String fileName() {
        if(mFileName!=null){
            return mFileName;
        }
        return super.fileName();
    }
}
