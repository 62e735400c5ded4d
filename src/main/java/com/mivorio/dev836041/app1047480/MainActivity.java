/*
 * The launcher dashboard lists the screens named in R.array.activity_000_classes as RecyclerView
 * rows. Each row's title comes from ActivityHelper.getNavTitle by position. A tap resolves the
 * row's simple class name inside the app package. openScreen then starts that screen through
 * AdLoader.runWithInterstitial, either at once or after an interstitial is dismissed.
 */
package com.mivorio.dev836041.app1047480;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The launcher: the dashboard that lists the screens of R.array.activity_000_classes by title and
 * opens the one tapped.
 */
public class MainActivity extends DashboardActivity {
    /**
     * The helper is static, so its once-made interstitial decision survives recreation of this
     * screen.
     */
    private static final MivorioActivity.InterstitialHelper interstitialHelper = new MivorioActivity.InterstitialHelper();

    @Override
    protected boolean isHomeActivity() {
        // The dashboard is the home screen, so the base onCreate turns off the Up button.
        return true;
    }

    @Override
    public String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityType() {
        return "Dashboard";
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.app_name);
    }

    @Override
    protected boolean shouldShowInterstitial() {
        // The key is not used by isEnabled. The first call caches AdLoader.hasInterstitial for the
        // process.
        return interstitialHelper.isEnabled(this, "none");
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.dashboard_main);
    }

    @Override
    protected boolean hidesActionBar() {
        return false;
    }

    @Override
    protected boolean showsAds() {
        return true;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // getActivityClasses reads the array again, so the adapter holds the array as it stands
        // when the adapter is built.
        return new ScreenAdapter(getActivityClasses());
    }

    /** Starts the screen with the simple class name. */
    void openScreen(String className) {
        // The name is resolved inside the app package, e.g. "RadioActivity" gives
        // "<package>.RadioActivity". The intent is final so the Runnable can capture it.
        final Intent intent = new Intent().setClassName(this, getPackageName() + "." + className);
        // The runnable runs either immediately or only after a shown ad is dismissed, so the
        // screen may open late.
        AdLoader.runWithInterstitial(this, new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
            }
        });
    }

    private class ScreenAdapter extends RecyclerView.Adapter<ScreenAdapter.Holder> {
        private final String[] classes;

        ScreenAdapter(String[] classes) {
            this.classes = classes;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dashboard_row, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // The title is looked up by row position alone, not by the class name held in classes.
            holder.title.setText(ActivityHelper.getNavTitle(MainActivity.this, position));
        }

        @Override
        public int getItemCount() {
            return classes.length;
        }

        class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
            final TextView title;

            Holder(View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.title);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                // getAdapterPosition gives NO_POSITION while the holder is not bound to a row.
                // Skipping that case avoids indexing classes with -1.
                if (position != RecyclerView.NO_POSITION) {
                    openScreen(classes[position]);
                }
            }
        }
    }
}
