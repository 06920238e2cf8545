package com.quadavio.cloud.endfield;

/**
 * Declares no members, so it adds no behaviour at runtime.
 */
public class DataBindingTriggerClass {

}
