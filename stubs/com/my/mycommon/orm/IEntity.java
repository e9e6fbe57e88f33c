/** Stand-in for the in-house framework's ORM: marker of a mapped entity. */
package com.my.mycommon.orm;

import java.io.Serializable;

public interface IEntity extends Serializable {
}
