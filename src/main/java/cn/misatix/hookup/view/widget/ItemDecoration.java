package cn.misatix.hookup.view.widget;

/**
 * Same spacing as DiscoverItemDecoration, for the CM lists.
 */
public class ItemDecoration extends DiscoverItemDecoration {

    public ItemDecoration(int space) {
        super(space);
    }
}
