/* Stand-in for the Baidu navigation SDK's BNSubject: the sender of a notification to an observer
   (a parameter type of BNDayNightChangedObserver.update). */
package com.baidu.navisdk.comapi.base;

public class BNSubject {
}
