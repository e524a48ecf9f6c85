package com.chinaums.dynamic.load.model.reqres;

/**
 * 交互基类<br/>
 */
public interface IWebModel {
    
}
