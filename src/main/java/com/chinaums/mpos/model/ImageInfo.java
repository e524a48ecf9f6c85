/*
 * Plain record describing an image file: its name, size, branch, local path, document, host and
 * file types, and server URL.
 */
package com.chinaums.mpos.model;

public class ImageInfo  {
	public String name;
    public String size;
    public String branchId;
    public String filePath;
    public String documentType;
    public String fileType;
    public String docHostType;
    public String docHostTypeName;
	public String serverUrl;
	public String fileTypeName;
}
