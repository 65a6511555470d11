package com.rendaro.haojia.model;

import com.rendaro.common.util.NoProguard;

import java.io.Serializable;

/**
 * 类名：BaseModel </p>
 */

public class BaseModel implements NoProguard, Serializable {
}
