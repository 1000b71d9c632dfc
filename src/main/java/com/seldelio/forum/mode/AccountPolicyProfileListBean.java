/*
 * Parses a list of policy groups, each holding only a uuid and a name, under the standard header.
 */
package com.seldelio.forum.mode;

import com.seldelio.forum.mode.base.BaseResponseHeader;

import java.util.ArrayList;

/**
 * Policy groups the user may choose as primary level, read as body.policy_groups.
 */
public class AccountPolicyProfileListBean extends BaseResponseHeader {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public class BodyBean {

        /**
         * Null when the key is absent and empty when the JSON array is empty, so callers must
         * handle both cases.
         */
        private ArrayList<PolicyGroupsBean> policy_groups;

        public ArrayList<PolicyGroupsBean> getPolicy_groups() {
            return policy_groups;
        }
    }

    public class PolicyGroupsBean {

        private String uuid;
        private String name;

        public String getUuid() {
            return uuid;
        }

        public String getName() {
            return name;
        }
    }
}
