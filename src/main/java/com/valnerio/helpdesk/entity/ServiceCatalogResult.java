/*
 * Wraps one level's service catalogues in a Serializable holder; changing its fixed
 * serialVersionUID stops older serialized copies from being read.
 */
package com.valnerio.helpdesk.entity;

import com.valnerio.helpdesk.mobile.entity.ServiceCatalog;

import java.io.Serializable;
import java.util.List;

/**
 * The service catalogues of one level.
 */
public class ServiceCatalogResult implements Serializable {
    private static final long serialVersionUID = -1157436870283140981L;
    public List<ServiceCatalog> serviceCatalogs;
}
