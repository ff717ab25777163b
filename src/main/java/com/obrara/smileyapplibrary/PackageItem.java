package com.obrara.smileyapplibrary;

import com.obrara.smileyapplibrary.model.DownloadablePackageDefinition;

/**
 * A downloadable package as listed by PackageLoader.
 */
public class PackageItem {

    public final DownloadablePackageDefinition definition;

    public PackageItem(DownloadablePackageDefinition definition) {
        this.definition = definition;
    }

    public String getId() {
        return definition.id;
    }
}
