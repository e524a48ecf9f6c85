/*
 * Subclass of the base bean that adds no fields or methods of its own.
 */
package com.chinaums.mpos.business.bean;

public class IcServiceBean extends AbMposBaseBean {
}
