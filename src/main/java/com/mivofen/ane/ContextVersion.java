package com.mivofen.ane;

/**
 * Protocol version of an extension context. Contexts built with the no-argument constructor are V1.
 */
public enum ContextVersion {
    V1,
    V2
}
