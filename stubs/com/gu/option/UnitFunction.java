// Stand-in for com.gu:option 1.3 (UnitFunction), which no registry serves: the callback that
// Option.foreach hands its value to, as the directory chooser uses it.
package com.gu.option;

public interface UnitFunction<T> {
    void apply(T value);
}
