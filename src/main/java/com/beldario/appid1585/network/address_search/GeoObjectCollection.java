/*
 * Holds one FeatureMember and one MetaDataProperty behind plain getters and setters. It does no
 * validation, and either value is null until set.
 */
package com.beldario.appid1585.network.address_search;

public class GeoObjectCollection {

    private FeatureMember featureMember;
    private MetaDataProperty metaDataProperty;

    public FeatureMember getFeatureMember() {
        return featureMember;
    }

    public MetaDataProperty getMetaDataProperty() {
        return metaDataProperty;
    }

    public void setFeatureMember(FeatureMember featureMember) {
        this.featureMember = featureMember;
    }

    public void setMetaDataProperty(MetaDataProperty metaDataProperty) {
        this.metaDataProperty = metaDataProperty;
    }
}
