/*
 * Parses a local-business URL into a business code, a page path and the page's folder, and
 * rebuilds it with Base64-encoded data. Absolute URLs start with the local-business flag: the flag
 * is dropped, the first path segment becomes the code, and the rest is joined into the page.
 * Relative URLs are all page and leave code unset. Any parsing exception is logged and leaves the
 * fields as they were.
 */
package com.chinaums.dynamic.load.model.url;

import com.chinaums.dynamic.util.DataUtil;
import com.chinaums.dynamic.util.MyDynBizLog;
import com.chinaums.dynamic.util.UmsUrlUtil;

/**
 * 本地业务url转换对象<br/>
 * 
 */
public class UmsUrlLocalBiz extends AbsUmsUrl {

    private String code;
    
    private String page;
    
    private String pageFolder;

    public UmsUrlLocalBiz(String umsUrl) {
        super(umsUrl);
    }

    @Override
    protected void initByCustome() {
        try {
            String url = getUrl();
            
            boolean isAbsolutelyLocalBiz = UmsUrlUtil.isAbsolutelyLocalBiz(url);
            // 如果是绝对路径的url，先将后面的相对路路径取出来单独解析
            if (isAbsolutelyLocalBiz) {
                // Drops the flag prefix, leaving for example "code/dir/page.html?x=1".
                url = url.substring(UmsUrlUtil.getLocalBizStartFlag().length());
            }

            // 将url去掉查询条件信息后按路径拆分
            String[] bizInfoArray = url.split("[?]")[0].split("/");

            if (isAbsolutelyLocalBiz) {
                initDataForAbsolutelyLocalBiz(bizInfoArray);
            } else {
                initDataForRelativeLocalBiz(bizInfoArray);
            }
        } catch (Exception e) {
            MyDynBizLog.e("", e);
        }
    }
    
    /**
     * 初始化绝对路径的地址
     * @param bizInfoArray 
     * @throws Exception 
     */
    private void initDataForAbsolutelyLocalBiz(String[] bizInfoArray) throws Exception {
        // 第一个为跟业务code
        code = bizInfoArray[0];

        // With only a code, as in "code", the copy is empty, so page and pageFolder both become
        // "".
        String[] tempArray = new String[bizInfoArray.length - 1];
        System.arraycopy(bizInfoArray, 1, tempArray, 0, bizInfoArray.length - 1);

        initDataForRelativeLocalBiz(tempArray);
    }
    
    /**
     * 初始化相对路径的地址
     * @param bizInfoArray
     * @throws Exception
     */
    private void initDataForRelativeLocalBiz(String[] bizInfoArray) throws Exception {
        // Example: ["dir","sub","p.html"] gives page "dir/sub/p.html" and pageFolder "dir/sub/". A
        // single segment gives pageFolder "".
        page = "";
        pageFolder = "";
        for (int i = 0; i < bizInfoArray.length; i++) {
            page += bizInfoArray[i];
            if (i + 1 < bizInfoArray.length) {
                page += "/";
                // Updated only while more segments follow, so it ends at the last '/' and excludes
                // the file name.
                pageFolder = page;
            }
        }
    }

    @Override
    public String getUmsUrl() {
        // Stays "" if getData() or encoding throws, giving "...?param=".
        String dataStr = "";
        try {
            dataStr = DataUtil.encryptBase64(getData().toString());
        } catch(Exception e) {
            
        }
        
        String s = "";
        try {
            s = UmsUrlUtil.getLocalBizStartFlag() + getCode() + "/" + getPage() + "?param=" + dataStr;
        } catch (Exception e) {
           
        }
        return s;
    }

    public final String getCode() {
        return code;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final String getPage() {
        return page;
    }

    public final void setPage(String page) {
        this.page = page;
    }

    public final String getPageFolder() {
        return pageFolder;
    }
    
    
}
