// Stand-in for AutoSize (jessyan) CancelAdapt: marks an activity that keeps the system density (nothing adapts here).
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
