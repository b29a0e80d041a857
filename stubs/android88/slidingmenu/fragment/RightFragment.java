// Stand-in for android88's RightFragment: callers only construct it.
package android88.slidingmenu.fragment;

public class RightFragment {
}
