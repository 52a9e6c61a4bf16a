/*
 * Pairs a bucket with a mutable set of access grants, built up one grantee-permission pair at a
 * time through grantPermission.
 */
package com.aliyun.oss.model;

import java.util.HashSet;
import java.util.Set;

/**
 * Represents Bucket and its associated metadata.
 */
public class BucketInfo {

    private Bucket bucket;

    public Bucket getBucket() {
        return bucket;
    }

    public void setBucket(Bucket bucket) {
        this.bucket = bucket;
    }

    /**
     * Returns the live set, so callers that add or remove grants change this object directly.
     */
    public Set<Grant> getGrants() {
        return grants;
    }

    public void grantPermission(Grantee grantee, Permission permission) {
        if (grantee == null || permission == null) {
            throw new NullPointerException();
        }
        grants.add(new Grant(grantee, permission));
    }

    private Set<Grant> grants = new HashSet<Grant>();
}
