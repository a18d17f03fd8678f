package com.velredor.app;

/**
 * Empty marker class for data binding class generation.
 */
public class DataBindingTriggerClass {
}
