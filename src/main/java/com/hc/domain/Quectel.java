/*
 * Groups two Serializable response models. The outer class has no state of its own. FlowSerach
 * wraps a Result holding a result code, a message and a count. DatausageInfoResponse wraps a
 * UnifiedTrafficResponse and exposes its fields through forwarding getters.
 */
package com.hc.domain;

import java.io.Serializable;

/**
 * 物联网专用卡实体类
 */
public class Quectel {
    /**
     * The field has the same name as its class, while its accessors are called getResult and
     * setResult.
     */
    public static class FlowSerach implements Serializable {
        private Result FlowSerach;

        public FlowSerach() {
        }

        public FlowSerach(Result flowSerach) {
            FlowSerach = flowSerach;
        }

        public Result getResult() {
            return FlowSerach;
        }

        public void setResult(Result flowSerach) {
            FlowSerach = flowSerach;
        }

        @Override
        public String toString() {
            return "FlowSerach{" +
                    "result=" + FlowSerach +
                    '}';
        }

        /**
         * This is a non-static, package-private inner class, so each Result is tied to an
         * enclosing FlowSerach instance, and code outside the package cannot name it.
         */
        class Result implements Serializable {
            int resultCode;
            String errorMessage;
            int GiftLeftCount;

            public Result() {
            }

            public int getResultCode() {
                return resultCode;
            }

            public void setResultCode(int resultCode) {
                this.resultCode = resultCode;
            }

            public String getErrorMessage() {
                return errorMessage;
            }

            public void setErrorMessage(String errorMessage) {
                this.errorMessage = errorMessage;
            }

            public int getGiftLeftCount() {
                return GiftLeftCount;
            }

            public void setGiftLeftCount(int giftLeftCount) {
                GiftLeftCount = giftLeftCount;
            }

            @Override
            public String toString() {
                return "Result{" +
                        "resultCode=" + resultCode +
                        ", errorMessage='" + errorMessage + '\'' +
                        ", GiftLeftCount=" + GiftLeftCount +
                        '}';
            }
        }
    }

    /**
     * 数据查询
     * {
     * <p/>
     * "UnifiedTrafficResponse": {
     * <p/>
     * "resultCode":0,
     * <p/>
     * "errorMessage":"成功",
     * <p/>
     * "msisdn":"...",
     * "resourcesCount":100,
     * "usedresCount":1,
     * "exceedusedCount":0,
     * "ieavingsCount":99
     * }
     * }
     */
    public static class DatausageInfoResponse implements Serializable {
        /**
         * The fields match the keys in the sample above, including the capitalised
         * UnifiedTrafficResponse. Keep them aligned if the response is mapped by name.
         */
        public DatausageInfoResponse() {

        }

        @Override
        public String toString() {
            return "UnifiedTrafficResponse{" +
                    "UnifiedTrafficResponse=" + UnifiedTrafficResponse +
                    '}';
        }

        /**
         * The field shares its name with the nested class. In expressions the name means this
         * field; as a type it means the class. That is why the getter spells out
         * DatausageInfoResponse.UnifiedTrafficResponse.
         */
        private UnifiedTrafficResponse UnifiedTrafficResponse;

        public DatausageInfoResponse.UnifiedTrafficResponse getUnifiedTrafficResponse() {
            return UnifiedTrafficResponse;
        }

        public void setUnifiedTrafficResponse(DatausageInfoResponse.UnifiedTrafficResponse unifiedTrafficResponse) {
            UnifiedTrafficResponse = unifiedTrafficResponse;
        }

        /**
         * resultCode starts at -1, so an unfilled instance cannot be mistaken for the sample's
         * success code of 0. The other counts start at 0 and the strings start at null.
         */
        public class UnifiedTrafficResponse implements Serializable {
            int resultCode = -1;
            String errorMessage;
            String msisdn;
            int resourcesCount;
            int usedresCount;
            int exceedusedCount;
            int ieavingsCount;

            @Override
            public String toString() {
                return "UnifiedTrafficResponse{" +
                        "resultCode=" + resultCode +
                        ", errorMessage='" + errorMessage + '\'' +
                        ", msisdn='" + msisdn + '\'' +
                        ", resourcesCount=" + resourcesCount +
                        ", usedresCount=" + usedresCount +
                        ", exceedusedCount=" + exceedusedCount +
                        ", ieavingsCount=" + ieavingsCount +
                        '}';
            }
        }

        /**
         * Like each forwarding getter below, this one reads through the field with no null check,
         * so it throws NullPointerException until setUnifiedTrafficResponse or deserialization has
         * set the inner object.
         */
        public int getResultCode() {
            return UnifiedTrafficResponse.resultCode;
        }

        public String getErrorMessage() {
            return UnifiedTrafficResponse.errorMessage;
        }

        public String getMsisdn() {
            return UnifiedTrafficResponse.msisdn;
        }

        public int getResourcesCount() {
            return UnifiedTrafficResponse.resourcesCount;
        }

        public int getUsedresCount() {
            return UnifiedTrafficResponse.usedresCount;
        }

        public int getExceedusedCount() {
            return UnifiedTrafficResponse.exceedusedCount;
        }

        /**
         * Returns the stored value only. The sample's 100 resources, 1 used and 99 here fit 100 −
         * 1 = 99, but nothing in this class derives or checks that.
         */
        public int getIeavingsCount() {
            return UnifiedTrafficResponse.ieavingsCount;
        }
    }


}
