/*
 * Builds and runs a one-choice track picker for a single ExoPlayer renderer and writes the choice
 * back into a MappingTrackSelector. show reads the renderer's groups, disabled flag and current
 * override from the selector, then createDialogView inflates a radio button per track plus a None
 * button (renderer 2) or an Auto button (other renderers), and updateCheckedState marks the
 * current choice. onClick applies the tapped option to the selector and dismisses the shared
 * dialog. refresh pins a given track index without a dialog, and getTrackName with its helpers
 * turns a Format into label text.
 */
package com.obbera.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.Locale;

/** Helper class for displaying track selection dialogs. */
final class TrackSelectionHelper implements View.OnClickListener 
,SimpleExoPlayer.VideoListener
{

  /**
   * May be null; when null, show and refresh mark every group as non-adaptive.
   */
  private final TrackSelection.Factory adaptiveTrackSelectionFactory;
  
  /**
   * Static, so all instances share one selector and each construction replaces it; show, onClick
   * and refresh all read and write renderer state through it.
   */
  public static MappingTrackSelector trackSelector;
  
  /**
   * The most recently created dialog, shared across instances, so onClick can dismiss it after a
   * choice.
   */
  public static AlertDialog dialog;
  

  /**
   * Each override this class creates pins exactly one track through this factory.
   */
  private static final TrackSelection.Factory fixedSelectionFactory =
      new FixedTrackSelection.Factory();

  /**
   * Snapshot of the edited renderer taken in show or refresh; createDialogView, updateCheckedState
   * and onClick read these fields, so they must be set first.
   */
  private MappingTrackSelector.MappedTrackInfo mappedTrackInfo;
  private int rendererIndex;
  private TrackGroupArray trackGroups;
  /**
   * Parallel to trackGroups: true only when a factory exists, the group reports nonzero adaptive
   * support and the group holds more than one track.
   */
  private boolean[] adaptiveFlags;
  private boolean rendererDisabled;
  private MappingTrackSelector.SelectionOverride selectionOverride;
  
  private RadioButton noneButton;
  private RadioButton autoButton;
  /**
   * Indexed [groupIndex][trackIndex] to match trackGroups, including tracks whose button is never
   * added to the layout.
   */
  private RadioButton[][] trackButtons;

  /**
   * @param trackSelector Used to inspect the current state and apply any changes.
   * @param adaptiveTrackSelectionFactory A factory for creating adaptive track selections, or null.
   */
  public TrackSelectionHelper(MappingTrackSelector trackSelector,
      TrackSelection.Factory adaptiveTrackSelectionFactory) {
    this.trackSelector = trackSelector;
    this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    
    
  }

  /**
   * Shows the selection dialog for a given renderer.
   *
   * @param hostActivity The host activity.
   * @param title Not used.
   * @param trackInfo The current track information.
   * @param rendererIndex The renderer whose selection is being edited.
   */
  public void show(Activity hostActivity, CharSequence title,
      MappingTrackSelector.MappedTrackInfo trackInfo, int rendererIndex) {
    // Set before the view is built because createDialogView and updateCheckedState read these
    // fields.
    this.mappedTrackInfo = trackInfo;
    this.rendererIndex = rendererIndex;
    this.trackGroups = trackInfo.getTrackGroups(rendererIndex);
    this.adaptiveFlags = new boolean[trackGroups.length];
    for (int i = 0; i < trackGroups.length; i++) {
      // For example, a group of 3 tracks with nonzero adaptive support gives true, and a
      // single-track group always gives false.
      adaptiveFlags[i] = adaptiveTrackSelectionFactory != null
          && trackInfo.getAdaptiveSupport(rendererIndex, i, false) != 0
          && trackGroups.get(i).length > 1;
    }
    this.rendererDisabled = trackSelector.getRendererDisabled(rendererIndex);
    // Null when no track is pinned; the None or Auto button is then the checked one, provided the
    // renderer is enabled.
    this.selectionOverride = trackSelector.getSelectionOverride(rendererIndex, trackGroups);
    
    AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
    
    // Uses the builder's themed context, so the selectable background attribute resolves against
    // the dialog theme.
    builder.setView(createDialogView(builder.getContext()));
    
    // Stored in the static field so onClick, which has no dialog reference, can dismiss it.
    dialog = builder.create();
    dialog.show();
   
  }

  @SuppressLint("InflateParams")
private View createDialogView(Context context) {
    LayoutInflater dialogInflater = LayoutInflater.from(context);
    // Inflated without a parent; the dialog becomes its container once it is set as the builder's
    // view.
    View dialogView = dialogInflater.inflate(R.layout.track_selection_dialog, null);
    ViewGroup root = (ViewGroup) dialogView.findViewById(R.id.root);
    
    TextView title = (TextView)root.findViewById(R.id.title);
    // Renderer index 2 gets the captions title; every other index gets the quality title.
    if(rendererIndex == 2) title.setText(R.string.choose_captions);
    else title.setText(R.string.quality);
    
    TypedArray attributeArray =
        context.getTheme().obtainStyledAttributes(new int[] {android.R.attr.selectableItemBackground
        		});
    // Falls back to 0 when the theme lacks the attribute; the array is recycled right after, as
    // TypedArray requires.
    int selectableItemBackgroundResourceId = attributeArray.getResourceId(0, 0);
    attributeArray.recycle();

    // "None" option, only kept for captions (renderer 2).
    noneButton = (RadioButton) dialogInflater.inflate(R.layout.default_item_selection, root,
        false);
    noneButton.setBackgroundResource(selectableItemBackgroundResourceId);
    noneButton.setText(R.string.none);
    noneButton.setFocusable(true);
    noneButton.setOnClickListener(this);
    root.addView(noneButton);

    // View for clearing the override to allow the selector to use its default selection logic.
    autoButton = (RadioButton)dialogInflater.inflate(R.layout.default_item_selection, root, false);
    autoButton.setBackgroundResource(selectableItemBackgroundResourceId);
    autoButton.setText(R.string.auto);
    autoButton.setFocusable(true);
    autoButton.setOnClickListener(this);
    root.addView(autoButton);
    
    // Both buttons were added above, and only the one that matches the renderer stays in the
    // layout. Both stay in fields so onClick and updateCheckedState can compare against them.
    if(rendererIndex == 2){
    	root.removeView(autoButton);
    	noneButton.setVisibility(View.VISIBLE);
    	autoButton.setVisibility(View.GONE);
    }else{
    	root.removeView(noneButton);
    	noneButton.setVisibility(View.GONE);
    	autoButton.setVisibility(View.VISIBLE);
    }
    

    trackButtons = new RadioButton[trackGroups.length][];
    for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
      TrackGroup group = trackGroups.get(groupIndex);
      boolean adaptive = adaptiveFlags[groupIndex];
      trackButtons[groupIndex] = new RadioButton[group.length];
      for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
    
        int viewList;
        if (adaptive) {
          viewList = R.layout.default_item_selection;
        } else {
          viewList = R.layout.default_item_selection;
        }
        
        
        RadioButton trackView = (RadioButton) dialogInflater.inflate(viewList, root, false);
        
        
        trackView.setBackgroundResource(selectableItemBackgroundResourceId);

       
        // Only a label that is exactly a bare language code is localized. A text track with
        // language eng and no bitrate yields eng and shows the English string, while an audio
        // label such as eng, 2ch, 48000Hz is shown as is.
        if(getTrackName(group.getFormat(trackIndex)).equals("ara"))
        	trackView.setText(R.string.arabic);
        else if(getTrackName(group.getFormat(trackIndex)).equals("eng"))
        	trackView.setText(R.string.english);
        else if(getTrackName(group.getFormat(trackIndex)).equals("fre"))
        	trackView.setText(R.string.french);
        else
        trackView.setText(getTrackName(group.getFormat(trackIndex)));
        
        
        // Only tracks whose reported format support equals 3 get a tag and a click listener;
        // onClick reads that tag, so disabled tracks must not receive clicks.
        if (mappedTrackInfo.getTrackFormatSupport(rendererIndex, groupIndex, trackIndex)
            == 3) {
          trackView.setFocusable(true);
          trackView.setTag(Pair.create(groupIndex, trackIndex));
          trackView.setOnClickListener(this);
        } else {
          trackView.setFocusable(false);
          trackView.setEnabled(false);
        }
        trackButtons[groupIndex][trackIndex] = trackView;
        // Tracks labelled unknown stay in trackButtons so updateCheckedState can still set them,
        // but they are not shown.
        if(!getTrackName(group.getFormat(trackIndex)).equals("unknown"))
        	root.addView(trackView);
      }     
    }

    // Runs only after every button exists, because it touches every entry of trackButtons.
    updateCheckedState();
    return dialogView;
  }

  private void updateCheckedState() {
	  
	  // The visible default button is checked only when the renderer is enabled and no override is
	  // pinned.
	  if(rendererIndex == 2)
		  noneButton.setChecked(!rendererDisabled && selectionOverride == null);
	  else
		  autoButton.setChecked(!rendererDisabled && selectionOverride == null);
    for (int i = 0; i < trackButtons.length; i++) {
      for (int j = 0; j < trackButtons[i].length; j++) {
    	  
    	  
    	  // A track is checked when the override targets its group and includes its index; with a
    	  // null override every track is unchecked.
    	  trackButtons[i][j].setChecked(selectionOverride != null && selectionOverride.groupIndex == i
                && selectionOverride.containsTrack(j));
      }
    }
  }

  // View.OnClickListener implementation.

  @Override
  public void onClick(View view) {
	  
    // "None" disables the renderer and "Auto" enables it. Both clear the override.
    if (view == noneButton) {
      // Sends the disabled flag and the cleared override to the selector together, so no pinned
      // track remains.
      rendererDisabled = true;
      selectionOverride = null;
      
      trackSelector.setRendererDisabled(rendererIndex, rendererDisabled);
      trackSelector.setSelectionOverride(rendererIndex, trackGroups, selectionOverride);
    } else if (view == autoButton) {
      rendererDisabled = false;
      selectionOverride = null;
      
      trackSelector.setRendererDisabled(rendererIndex, rendererDisabled);
      trackSelector.setSelectionOverride(rendererIndex, trackGroups, selectionOverride);
    } else {
      // Re-enables the renderer first, in case None disabled it, then pins the tapped track.
      rendererDisabled = false;
      trackSelector.setRendererDisabled(rendererIndex, rendererDisabled);
      @SuppressWarnings("unchecked")
      Pair<Integer, Integer> tag = (Pair<Integer, Integer>) view.getTag();
      int groupIndex = tag.first;
      int trackIndex = tag.second;
      selectionOverride = new MappingTrackSelector.SelectionOverride(fixedSelectionFactory,
          groupIndex, trackIndex);
      
      if(selectionOverride != null)
      trackSelector.setSelectionOverride(rendererIndex, trackGroups, selectionOverride);
    }
    
    
    // Closes the dialog after any choice, so each show allows a single pick.
    if(dialog != null && dialog.isShowing())
    	dialog.dismiss();
    
  }
  
  /**
   * Pins track myTrackIndex without a dialog, in the first group that is long enough to hold that
   * index and whose format support equals 3. When the selector has no current mapped track info,
   * only the two field assignments below take effect.
   */
  public void refresh(MappingTrackSelector.MappedTrackInfo trackInfo, int rendererIndex, int myTrackIndex) {
	  
	  this.rendererIndex = rendererIndex;
	  this.mappedTrackInfo = trackInfo;
	  int Renderercount = 0 ;
      
      MappingTrackSelector.MappedTrackInfo currentMappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
      
      if (currentMappedTrackInfo != null) {

              Renderercount = currentMappedTrackInfo.length;
              
              for(int i=0; i<Renderercount; i++){
              	trackGroups = currentMappedTrackInfo.getTrackGroups(i);
              }
              
      // Groups come from the trackInfo argument, and the override set below is keyed by these
      // groups.
      this.trackGroups = trackInfo.getTrackGroups(rendererIndex);
      this.adaptiveFlags = new boolean[trackGroups.length];
      
      for (int i = 0; i < trackGroups.length; i++) {
        adaptiveFlags[i] = adaptiveTrackSelectionFactory != null
            && trackInfo.getAdaptiveSupport(rendererIndex, i, false) != 0
            && trackGroups.get(i).length > 1;
      }
      // refresh only reads the disabled flag; it never changes it.
      this.rendererDisabled = trackSelector.getRendererDisabled(rendererIndex);
      this.selectionOverride = trackSelector.getSelectionOverride(rendererIndex, trackGroups);
      
       
     
      // For example, with myTrackIndex 1 and groups of lengths 1 and 3, group 0 fails the length
      // check and group 1 is tried. The loop stops at the first match; if no group matches, the
      // selector is left unchanged.
      for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {

          if (myTrackIndex < trackGroups.get(groupIndex).length
              && trackInfo.getTrackFormatSupport(rendererIndex, groupIndex, myTrackIndex)
              == 3) {
        	  selectionOverride = new MappingTrackSelector.SelectionOverride(fixedSelectionFactory,
    			  groupIndex, myTrackIndex);
        	  
        	  if(selectionOverride != null)
        	  trackSelector.setSelectionOverride(rendererIndex, trackGroups, selectionOverride);
        	  
        	  break;
          }
          
          
      }
      
      
      }
      
  }
  
  // Utility methods.

  /**
   * Returns a string describing a {@link Format}.
   *
   * @param format The format.
   * @return The formatted string.
   */
  public static String getTrackName(Format format) {
	    // Video gives resolution and bitrate; audio gives language, channels, bitrate, id and MIME
	    // type; any other type gives language and bitrate. join drops empty parts.
	    String trackName;
	    if (MimeTypes.isVideo(format.sampleMimeType)) {
	      trackName = join(
	          getResolutionDescription(format), getBitrateDescription(format));
	    } else if (MimeTypes.isAudio(format.sampleMimeType)) {
	      trackName =
	          join(
	        		  join(join(join(getLanguage(format), getChannelDescription(format)), getBitrateDescription(format)),
	                  getIdDescription(format)),
	            getMimeType(format));
	    } else {
	      trackName =
	          join(
	              getLanguage(format),
	              getBitrateDescription(format));
	    }
	    // When every part is empty the label is unknown, and createDialogView hides such tracks.
	    return trackName.length() == 0 ? "unknown" : trackName;
	  }
  
  
  
  private static String getChannelDescription(Format format) {
	    // Needs both values: 2 channels at 48000 gives 2ch, 48000Hz, and either one missing gives
	    // an empty part.
	    return format.channelCount == Format.NO_VALUE || format.sampleRate == Format.NO_VALUE
	        ? ""
	        : format.channelCount + "ch, " + format.sampleRate + "Hz";
	  }

	  private static String getIdDescription(Format format) {
	    return format.id == null ? "" : "id:" + format.id;
	  }

	  private static String getMimeType(Format format) {
	    return format.sampleMimeType == null ? "" : format.sampleMimeType;
	  }
	  
	  
	  private static String join(String first, String second) {
		    // Skips empty sides: join("", "b") is b and join("a", "b") is a, b, so nested calls
		    // never leave stray separators.
		    return first.length() == 0 ? second : (second.length() == 0 ? first : (first + ", " + second));

		  }
	  
	  
	  private static String getBitrateDescription(Format format) {
		    // Locale.US keeps the decimal point a dot on every device; 2500000 becomes 2.50 Mbps.
		    return format.bitrate == Format.NO_VALUE
		        ? ""
		        : String.format(Locale.US, "%.2f Mbps", format.bitrate / 1000000f);
		  }
	  
	  private static String getLanguage(Format format) {
		    // Null, empty and und all give an empty part, so the label falls back to the other
		    // fields.
		    return TextUtils.isEmpty(format.language) || "und".equals(format.language) ? "" : format.language;
		  }
	  
	  private static String getResolutionDescription(Format format) {
		    // Needs both dimensions, giving for example 1280x720.
		    return format.width == Format.NO_VALUE || format.height == Format.NO_VALUE
		        ? ""
		        : format.width + "x" + format.height;
		  }
	  
	  

  
  /**
   * Both VideoListener callbacks have empty bodies.
   */
  @Override
  public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
      float pixelWidthHeightRatio) {
    
  }

  @Override
  public void onRenderedFirstFrame() {
    
  }

  


}
