/*
 * Cloud backup messages. One Request type, with operType, type and insertModel describing the
 * operation, is paired with three response classes for query, delete and maintenance, each adding
 * errorCode and errorInfo to NormalResponse. Query responses carry a list of HistoryData entries,
 * each a dataNo with its dataDetail.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.NormalResponse;

import java.util.List;

/**
 * 云备份
 */
public class RemoteHistoryDataAction {

    public static class Request extends BaseRequest {

        public String dataNo;
        public String dataDetail;
        public String operType;
        public String type;
        public String insertModel;
        public String dataType;

        @Override
        public String getFunctionCode() {
            return "20030001";
        }
    }

    public static class QueryResponse extends NormalResponse {

        public String errorCode;
        public String errorInfo;
        public List<HistoryData> dataList;
    }

    public static class DeleteResponse extends NormalResponse {

        public String errorCode;
        public String errorInfo;
    }

    public static class MaintResponse extends NormalResponse {

        public String dataDetail;
        public String dataNo;
        public String errorCode;
        public String errorInfo;
    }

    /**
     * Holds one backed-up record, a dataNo with its dataDetail, the same pair that Request sends
     * and MaintResponse returns.
     */
    private class HistoryData {

        private String dataNo;
        private String dataDetail;

        public String getDataNo() {
            return dataNo;
        }

        public void setDataNo(String dataNo) {
            this.dataNo = dataNo;
        }

        public String getDataDetail() {
            return dataDetail;
        }

        public void setDataDetail(String dataDetail) {
            this.dataDetail = dataDetail;
        }
    }

}
