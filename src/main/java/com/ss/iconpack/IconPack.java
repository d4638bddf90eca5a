/*
 * Loads an icon pack from another installed package by reading its appfilter XML, either a
 * compiled xml resource or an asset file, into one static IconCreator. That creator maps
 * components to drawable names and to calendar prefixes, and holds background, foreground and mask
 * image names. getIcon then builds each component's icon. It uses the pack drawable when one is
 * mapped; otherwise it draws the default icon over a background, cuts it with a DST_OUT mask and
 * covers it with a foreground. loadIconPack must run before getIcon for pack icons to apply.
 * loadIconNames separately lists a pack's drawable names, with "c:"-prefixed category markers.
 */
package com.ss.iconpack;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class IconPack {
	
	/**
	 * Shared by all mask compositing; held weakly so the Paint can be collected between calls and
	 * rebuilt by getPaint.
	 */
	private static WeakReference<Paint> _paint;
	/**
	 * Upper bound in pixels for the side of composed icons and for downscaling plain bitmap icons.
	 */
	private static int maxIconSize = 192;
    /**
     * When null, getDownloadUrl returns its built-in store search address.
     */
    private static String urlDownload = null;
    /**
     * The loaded pack, or null when none is loaded or loading failed; each loadIconPack call
     * replaces it as a whole.
     */
    private static IconCreator iconCreator = null;
	public static void setMaxIconSize(int size) {
		// Non-positive sizes reset to the default, e.g. setMaxIconSize(0) gives 192.
		maxIconSize = size <=0 ? 192 : size;
	}
    /**
     * Return the link to download icon packs
     */
    static String getDownloadUrl() {
        return urlDownload !=null ? urlDownload : "https://play.google.com/store/search?q=icon+pack&c=apps";
    }
    /**
     * Specify the download url for icon packs
     */
    public static void setDownloadUrl(String url) {
        urlDownload = url;
    }
	
	@SuppressLint("NewApi")
	public static Drawable getHdDrawable(Context context, Resources res, int id) {
		Drawable d = null;
		@SuppressWarnings("deprecation")
		final int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
		try {
			// Picks the density bucket to request: above 320 dpi asks for 640, 240–320 asks for
			// 480, below 240 asks for 240; e.g. a 420 dpi screen requests 640.
			int targetDensity = densityDpi > 320 ? 640 : (densityDpi >= 240 ? 480 : 240);
			// Older API levels get a lower cap, so on API 16–17 a 640 request becomes 480 and on
			// API 15 it becomes 320; below API 15 nothing is requested here and d stays null.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) { // API 18
				d = res.getDrawableForDensity(id, Math.min(targetDensity, 640));
			} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) { // API 16
				d = res.getDrawableForDensity(id, Math.min(targetDensity, 480));
			} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) { // API 15
				d = res.getDrawableForDensity(id, Math.min(targetDensity, 320));
			}
		} catch (Exception e) {
		}
		
		try {
			// fall back to the default density
			if (d==null) {
				// If the density lookup threw or returned null, plain getDrawable is tried, and a
				// failure there returns null instead of propagating.
				try {
					d = res.getDrawable(id);
				} catch (Exception e) {
					return null;
				}
			}
		} catch (Exception e) {
		}
		return d;
	}
	
	// trims the transparent border of the bitmap
	public static Bitmap equalize(Bitmap src) {
		if (src!=null) {
			// At most a tenth of the width is trimmed from each edge; e.g. a 100-pixel-wide bitmap
			// can lose up to 10 pixels per side.
			int maxTrim = src.getWidth() / 10;
			int trim = maxTrim;
			// Finds the first ring that holds a visible pixel, so trim is the number of fully
			// transparent outer rings, or maxTrim when every tested ring is clear.
			for (int i = 0; i < maxTrim; i++) {
				if (!canTrimOff(src, i)) {
					trim = i;
					break;
				}
			}
			if (trim > 0) {
				Bitmap finalImg = null;
				try {
					// The result is 2*trim smaller in each dimension, and drawing at (-trim,-trim)
					// shifts the kept area to the origin; e.g. trim 3 on 48x48 gives 42x42.
					finalImg = Bitmap.createBitmap(src.getWidth() - (trim * 2), src.getHeight() - (trim * 2), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas();
					canvas.setBitmap(finalImg);
					canvas.drawBitmap(src, -trim, -trim, null);
				} catch (OutOfMemoryError e) {
					// On memory exhaustion the untrimmed source is returned instead of failing.
					finalImg = src;
				}
				return finalImg;
			} else {
				return src;
			}
		}
		return null;
	}
	
	/**
	 * Tests ring i: the top and bottom rows span columns i to width-i-1, and the side columns skip
	 * the corner pixels already checked; any pixel with alpha above 20 out of 255 counts as
	 * visible.
	 */
	private static boolean canTrimOff(Bitmap bm, int i) {
		final int X = bm.getWidth() - i;
		for (int x = i; x < X; x++) {
			if (Color.alpha(bm.getPixel(x, i)) > 20) return false;
			if (Color.alpha(bm.getPixel(x, bm.getHeight() - i - 1)) > 20) return false;
		}
		final int Y = bm.getHeight() - i;
		for (int y = i + 1; y < Y - 1; y++) {
			if (Color.alpha(bm.getPixel(i, y)) > 20) return false;
			if (Color.alpha(bm.getPixel(bm.getWidth() - i - 1, y)) > 20) return false;
		}
		return true;
	}

	/**
	 * Returns true for an empty name, which clears the pack; otherwise returns true only if the
	 * appfilter was found and parsed.
	 */
	public static boolean loadIconPack(Context context, String iconPackageName) {
		boolean ok = true;
		// With no pack, getIcon falls back to plain or composited default icons.
		if (iconPackageName==null || iconPackageName.length()==0) iconCreator = null;
		else {
			PackageManager pm = context.getPackageManager();
			try {
				Resources res = pm.getResourcesForApplication(iconPackageName);
				// A compiled xml/appfilter resource is preferred; an identifier of 0 means it is
				// absent, so assets/appfilter.xml is parsed instead.
				int resId = res.getIdentifier("appfilter", "xml", iconPackageName);
				if (resId==0) {
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					InputStream is = res.getAssets().open("appfilter.xml");
					xpp.setInput(is, null);
					iconCreator = parseIconCreator(xpp, iconPackageName);
					is.close();
				} else {
					XmlPullParser xpp = res.getXml(resId);
					iconCreator = parseIconCreator(xpp, iconPackageName);
					((XmlResourceParser)xpp).close();
				}
				// Drops background, foreground and mask names that have no drawable in the pack,
				// so later builds resolve only existing images; a null result from parsing throws
				// here and ends in the catch.
				iconCreator.checkResources(context, res);
			} catch (Exception e) {
				// Any failure, such as an unknown package, a missing appfilter or bad XML, clears
				// the shared pack, so the method returns false.
				e.printStackTrace();
				iconCreator = null;
			}
			ok = iconCreator != null;
		}
		return ok;
	}
	
	/**
	 * Fills out from the pack's drawable list; if that list yields nothing, it uses the distinct
	 * appfilter drawable names that exist in the pack, sorted. out is cleared first.
	 */
	static void loadIconNames(Context context, String iconPackageName, List<String> out) {
	    out.clear();
        if (iconPackageName==null || iconPackageName.length()==0) return;
        
        // A local parse, so the shared pack loaded by loadIconPack is left untouched.
        IconCreator iconCreator = null;
        PackageManager pm = context.getPackageManager();
        try {
            Resources res = pm.getResourcesForApplication(iconPackageName);
            // Same resource-then-asset order as for appfilter, but for drawable.xml; a failure
            // reading the asset is logged and the appfilter fallback still runs.
            int resId = res.getIdentifier("drawable", "xml", iconPackageName);
            if (resId == 0) {
                try {
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    XmlPullParser xpp = factory.newPullParser();
                    InputStream is = res.getAssets().open("drawable.xml");
                    xpp.setInput(is, null);
                    parseDrawables(res, xpp, iconPackageName, out);
                    is.close();
                    // An empty list falls through to the appfilter names below.
                    if (out.size() > 0) return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                XmlPullParser xpp = res.getXml(resId);
                parseDrawables(res, xpp, iconPackageName, out);
                ((XmlResourceParser)xpp).close();
                if (out.size() > 0) return;
            }
            
            // no drawable list, fall back to the icons named in appfilter
            resId = res.getIdentifier("appfilter", "xml", iconPackageName);
            if (resId==0) {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();
                InputStream is = res.getAssets().open("appfilter.xml");
                xpp.setInput(is, null);
                iconCreator = parseIconCreator(xpp, iconPackageName);
                is.close();
            } else {
                XmlPullParser xpp = res.getXml(resId);
                iconCreator = parseIconCreator(xpp, iconPackageName);
                ((XmlResourceParser)xpp).close();
            }
            // Keeps only names that resolve to a drawable and skips repeats, since several
            // components can map to the same name.
            for (Map.Entry<ComponentName, String> e: iconCreator.iconMap.entrySet()) {
                String name = e.getValue();
                if (res.getIdentifier(name, "drawable", iconPackageName)>0) {
                    if (out.indexOf(name)==-1) out.add(name);
                }
            }
            // Only this fallback path is sorted; the drawable.xml path returns earlier with its
            // document order and category markers intact.
            Collections.sort(out);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * A package counts as an icon pack when it has an xml/appfilter resource or an openable
	 * appfilter.xml asset; any exception, including an unknown package, gives false.
	 */
	static boolean isIconPack(Context context, String pname) {
		boolean ok = false;
		PackageManager pm = context.getPackageManager();
		try {
			Resources res = pm.getResourcesForApplication(pname);
			int resId = res.getIdentifier("appfilter", "xml", pname);
			if (resId>0) ok = true;
			else {
			    res.getAssets().open("appfilter.xml").close();
			    ok = true;
			}
		} catch (Exception e) {
		}
		return ok;
	}
	
	/**
	 * Supplies the fallback icon lazily, so the pack path fetches it only when the component has
	 * no pack drawable.
	 */
	public interface DefaultIcon {
		public Drawable get(Context context);
	}
	
	public static Drawable getIcon(Context context, final Drawable defaultIcon, ComponentName cmp) {
		// Neutral compositing values: scale 1, no offset, and no caller background, foreground or
		// mask.
		return getIcon(context, defaultIcon, 1f, 0, 0, null, null, null, cmp);
	}
	
	public static Drawable getIcon(Context context, final Drawable defaultIcon, float scale, float dx, float dy, Drawable bg, Drawable fg, Bitmap mask, ComponentName cmp) {
		// Wraps an already loaded drawable so it can go through the DefaultIcon path.
		DefaultIcon defIcon = new DefaultIcon() {
			
			@Override
			public Drawable get(Context context) {
				return defaultIcon;
			}
		};
		return getIcon(context, defIcon, scale, dx, dy, bg, fg, mask, cmp);
	}
	
	public static Drawable getIcon(Context context, DefaultIcon defIcon, float scale, float dx, float dy, Drawable bg, Drawable fg, Bitmap mask, ComponentName cmp) {
		Drawable d = null;
		// Fast path when no pack is loaded and no compositing is asked for: the default icon is
		// used as is, only downscaled when it is a bitmap larger than maxIconSize.
		if (IconPack.iconCreator==null && scale == 1 && dx == 0 && dy == 0 && bg==null && fg==null && mask==null) {
			d = defIcon.get(context);
			if (d instanceof BitmapDrawable) {
				if (d.getIntrinsicWidth() > maxIconSize || d.getIntrinsicHeight() > maxIconSize) {
					// Scales the longer side to maxIconSize and keeps the aspect ratio; e.g. a
					// 256x128 bitmap with max 192 gets s=0.75 and becomes 192x96.
					float s = (float)maxIconSize/Math.max(d.getIntrinsicWidth(), d.getIntrinsicHeight());
					Bitmap bm = ((BitmapDrawable)d).getBitmap();
					d = new BitmapDrawable(context.getApplicationContext().getResources(), Bitmap.createScaledBitmap(bm, (int)(bm.getWidth()*s), (int)(bm.getHeight()*s), false));
				}
			}
		} else if (IconPack.iconCreator==null) {
			// No pack, but compositing was asked for, so the static builder runs with a null
			// creator using only the caller's scale, offsets and images.
			d = IconCreator.createIcon(null, context, defIcon, scale, dx, dy, bg, fg, mask, cmp);
		} else {
			try {
				d = IconPack.iconCreator.createIcon(context, defIcon, scale, dx, dy, bg, fg, mask, cmp);
			} catch (Exception e) {
				// Any failure while building from the pack falls back to the plain default icon.
				d = defIcon.get(context);
			}
		}
		return d;
	}
	
	public static boolean hasDynamicIcon(ComponentName cmp) {
	    // True only when a pack is loaded and maps this component to a calendar prefix, whose
	    // drawable is chosen by the day of month.
	    return IconPack.iconCreator!=null ? IconPack.iconCreator.dynamicCalendarMap.containsKey(cmp) : false;
	}

	private IconPack() {
	}

	/**
	 * Walks every start tag into a new IconCreator: img* attributes of iconback and iconupon
	 * append background and foreground names, iconmask sets the mask, scale factor sets the scale,
	 * item pairs a component with a drawable and calendar pairs one with a prefix. Returns null if
	 * advancing the parser fails.
	 */
	private static IconCreator parseIconCreator(XmlPullParser xpp, String iconPackName) {
		IconCreator ic = new IconCreator(iconPackName);
		try {
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String d = null, p = null;
						ComponentName cmp = null;
						try {
							// d, p and cmp reset per tag, and the map insert is checked after each
							// attribute, so a pair is recorded as soon as both halves are read, in
							// either order.
							for (int i = 0; i < xpp.getAttributeCount(); i++) {
								final String name = xpp.getName();
								if (name.equals("iconback") && xpp.getAttributeName(i).startsWith("img")) {
									final String img = xpp.getAttributeValue(i);
									if (!TextUtils.isEmpty(img)) ic.bgImages.add(img);
								} else if (name.equals("iconupon") && xpp.getAttributeName(i).startsWith("img")) {
									final String img = xpp.getAttributeValue(i);
									if (!TextUtils.isEmpty(img)) ic.fgImages.add(img);
								} else if (name.equals("iconmask") && xpp.getAttributeName(i).startsWith("img")) {
									final String img = xpp.getAttributeValue(i);
									if (!TextUtils.isEmpty(img)) ic.mask = img;
								} else if (name.equals("scale") && xpp.getAttributeName(i).equals("factor")) {
									final String s = xpp.getAttributeValue(i);
									ic.scale = Float.parseFloat(s);
								} else if (name.equals("item")) {
									final String attrName = xpp.getAttributeName(i);
									if (attrName.equals("drawable"))
										d = xpp.getAttributeValue(i);
									else if (attrName.equals("component")) {
										// component is written as ComponentInfo{package/class}
										String s = xpp.getAttributeValue(i);
										// Keeps the text between the braces, e.g.
										// "ComponentInfo{com.example/com.example.Main}" gives
										// package com.example and class com.example.Main; a value
										// without a closing brace makes substring throw, and the
										// per-tag catch skips the rest of that tag.
										cmp = ComponentName.unflattenFromString(s.substring(s.indexOf('{') + 1, s.indexOf('}')));
									}
								} else if (name.equals("calendar")) {
                                    final String attrName = xpp.getAttributeName(i);
                                    if (attrName.equals("prefix"))
                                        p = xpp.getAttributeValue(i);
                                    else if (attrName.equals("component")) {
                                        String s = xpp.getAttributeValue(i);
                                        cmp = ComponentName.unflattenFromString(s.substring(s.indexOf('{') + 1, s.indexOf('}')));
                                    }
                                }
								// A drawable takes precedence over a prefix on the same tag, and a
								// later tag for the same component overwrites the earlier entry.
								if (d != null && cmp != null) ic.iconMap.put(cmp, d);
								else if (p!=null && cmp!=null) ic.dynamicCalendarMap.put(cmp, p);
							}
						} catch (Exception e) {
						}
						break;
					case XmlPullParser.END_TAG:
						break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ic = null;
		}
		return ic;
	}
	
	/**
	 * Appends "c:"+title category markers and item drawable names that exist in the pack, in
	 * document order.
	 */
	private static void parseDrawables(Resources res, XmlPullParser xpp, String iconPackName, List<String> out) {
	    try {
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        try {
                            for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                final String name = xpp.getName();
                                if (name.equals("category") && xpp.getAttributeName(i).equals("title")){
                                    final String category = xpp.getAttributeValue(i);
                                    if (!TextUtils.isEmpty(category)) {
                                        // replace a preceding empty category
                                        if (out.size()>0 && out.get(out.size()-1).startsWith("c:")) out.remove(out.size()-1);
                                        out.add("c:"+category);
                                    }
                                } else if (name.equals("item") && xpp.getAttributeName(i).equals("drawable")) {
                                    final String d = xpp.getAttributeValue(i);
                                    // Skips an item equal to the entry just before it, so only
                                    // adjacent repeats are dropped; e.g. items a, a, b, a give a,
                                    // b, a.
                                    if ((out.size()==0 || (out.size()>0 && !TextUtils.equals(d, out.get(out.size()-1))))
                                             && res.getIdentifier(d, "drawable", iconPackName) != 0) out.add(d);
                                }
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Holds one parsed pack as resource names rather than drawables, so each icon build resolves
	 * them against the pack's resources again.
	 */
	private static class IconCreator {
        String iconPackName;
		ArrayList<String> bgImages = new ArrayList<String>();
		ArrayList<String> fgImages = new ArrayList<String>();
		String mask;
		/**
		 * -1 means no scale tag was read; createIcon multiplies it into the requested scale, so
		 * with scale 1 the product is negative, padding becomes 0 and the icon fills the canvas.
		 */
		float scale = -1;
		HashMap<ComponentName, String> iconMap = new HashMap<ComponentName, String>();
		/**
		 * Values are drawable name prefixes that get the day of month appended.
		 */
		HashMap<ComponentName, String> dynamicCalendarMap = new HashMap<ComponentName, String>(50);
		
		void checkResources(Context context, Resources res) {
			// Iterates backwards so a removal does not shift the indexes still to be checked.
			for (int i = bgImages.size() - 1; i >= 0; i--) {
				if (res.getIdentifier(bgImages.get(i), "drawable", iconPackName)==0)
					bgImages.remove(i);
			}
			for (int i = fgImages.size() - 1; i >= 0; i--) {
				if (res.getIdentifier(fgImages.get(i), "drawable", iconPackName)==0)
					fgImages.remove(i);
			}
			if (mask!=null && res.getIdentifier(mask, "drawable", iconPackName)==0)
				mask = null;
		}

        IconCreator(String iconPackName) {
            super();
            this.iconPackName = iconPackName;
        }

        Drawable createIcon(Context context, DefaultIcon defIcon, float scale, float dx, float dy, Drawable bg, Drawable fg, Bitmap bmMask, ComponentName cmp) {
				return createIcon(this, context, defIcon, scale, dx, dy, bg, fg, bmMask, cmp);
		}
		
		/**
		 * Static so it can run with a null creator. The order is: today's calendar drawable, then
		 * the mapped drawable, then the default icon composited with background, mask, scale and
		 * foreground.
		 */
		static Drawable createIcon(IconCreator iconCreator, Context context, DefaultIcon defIcon, float scale, float dx, float dy, Drawable bg, Drawable fg, Bitmap bmMask, ComponentName cmp) {
			Resources res = null;
			if (iconCreator !=null) {
	            try {
	                // If the pack package is missing, res stays null and both map lookups below
	                // are skipped.
	                res = context.getPackageManager().getResourcesForApplication(iconCreator.iconPackName);
	            } catch (PackageManager.NameNotFoundException e) {
	                e.printStackTrace();
	            }
			}

			if (cmp!=null && res != null && iconCreator.dynamicCalendarMap.containsKey(cmp)) {
                // The prefix plus today's day of month names the drawable, e.g. prefix "cal_" on
                // the 7th looks up "cal_7"; if it is absent the normal map is tried.
                final String resName = iconCreator.dynamicCalendarMap.get(cmp) + Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                int id = res.getIdentifier(resName, "drawable", iconCreator.iconPackName);
                if (id > 0) return getHdDrawable(context, res, id);
            }
			
			if (cmp!=null && res != null && iconCreator.iconMap.containsKey(cmp)) {
				final int id = res.getIdentifier(iconCreator.iconMap.get(cmp), "drawable", iconCreator.iconPackName);
				if (id > 0) {
					return getHdDrawable(context, res, id);
				}
			}
			Drawable defaultIcon = defIcon.get(context);
			// A null default is replaced by the activity's own icon from the package manager; if
			// that also fails, null is returned.
			if (defaultIcon==null && cmp!=null) {
				try {
					defaultIcon = context.getPackageManager().getActivityIcon(cmp);
				} catch (Exception e) {
				}
			}
			if (defaultIcon == null) return defaultIcon;
			// The component's hash picks the background and foreground variant, so a component
			// keeps the same pick across calls while different components spread over the
			// variants.
			int hash = cmp==null ? 0 : cmp.hashCode();
			Bitmap bm = null;
			int overlay = -1;
			// Set only when the mask bitmap is created here, so the finally block never recycles a
			// bitmap that belongs to the caller or to a pack drawable.
			boolean recycleMask = false;
			try {
				Canvas canvas = new Canvas();
				if (bmMask == null && iconCreator!=null && iconCreator.mask!=null) {
					Drawable m = getHdDrawable(context, res, res.getIdentifier(iconCreator.mask, "drawable", iconCreator.iconPackName));
					if (m instanceof BitmapDrawable) {
						bmMask = ((BitmapDrawable)m).getBitmap();
					} else if (m!=null){
						// A non-bitmap mask is drawn into an alpha-only square of maxIconSize.
						bmMask = Bitmap.createBitmap(maxIconSize, maxIconSize, Bitmap.Config.ALPHA_8);
						canvas.setBitmap(bmMask);
						m.setBounds(0, 0, maxIconSize, maxIconSize);
						m.draw(canvas);
						recycleMask = true;
					}
				}
				// The canvas side is the default icon's width capped at maxIconSize, raised to the
				// mask width (still capped) when the mask is wider; e.g. a 96-wide icon with a 192
				// mask and max 192 gives outSize 192.
				final int size = defaultIcon==null ? maxIconSize : Math.min(maxIconSize, defaultIcon.getIntrinsicWidth());
				final int outSize = bmMask!=null && bmMask.getWidth() > size ? Math.min(maxIconSize, bmMask.getWidth()) : size;
				bm = Bitmap.createBitmap(outSize, outSize, Bitmap.Config.ARGB_8888);
				canvas.setBitmap(bm);
				if (bg!=null) {
					bg.setBounds(0, 0, outSize, outSize);
					bg.draw(canvas);
				} else if (iconCreator!=null && iconCreator.bgImages.size() > 0) {
					// e.g. hash -7 with 3 backgrounds gives 7 % 3 = index 1.
					int index = Math.abs(hash) % iconCreator.bgImages.size();
					Drawable d = getHdDrawable(context, res, res.getIdentifier(iconCreator.bgImages.get(index), "drawable", iconCreator.iconPackName));
					d.setBounds(0, 0, outSize, outSize);
					d.draw(canvas);
				}
				// 13: matrix, alpha layer and full color layer save flags
				if (bmMask!=null)
					overlay = canvas.saveLayer(0, 0, outSize, outSize, null, 13);
		
				scale *= iconCreator!=null ? iconCreator.scale : 1;
				// Padding shrinks the icon toward the centre; e.g. outSize 192 and scale 0.8 give
				// (192*0.2)/2 = 19 pixels per side.
				int padding = scale < 0 ? 0 : (int) (outSize * (1f - scale) / 2f);
				// Offsets are fractions of the canvas side, e.g. dx 0.1 on 192 moves the icon 19
				// pixels right.
				int x = (int)(outSize*dx);
				int y = (int)(outSize*dy);
				if (defaultIcon!=null) {
					defaultIcon.setBounds(padding+x, padding+y, outSize - padding+x, outSize - padding+y);
					defaultIcon.draw(canvas);
					// Restores intrinsic bounds because the same drawable may be returned or
					// reused by the caller.
					defaultIcon.setBounds(0,0, defaultIcon.getIntrinsicWidth(), defaultIcon.getIntrinsicHeight());
				}
				if (bmMask!=null) {
					Paint paint = getPaint();
					// With DST_OUT, opaque parts of the mask erase the icon in the layer;
					// restoring the layer then merges the cut icon over the background.
					canvas.drawBitmap(bmMask, new Rect(0, 0, bmMask.getWidth(), bmMask.getHeight()), 
							new Rect(0, 0, outSize, outSize), paint);
					canvas.restoreToCount(overlay);
				}
				if (fg!=null) {
					fg.setBounds(0, 0, outSize, outSize);
					fg.draw(canvas);
				} else if (iconCreator!=null && iconCreator.fgImages.size() > 0) {
					int index = Math.abs(hash) % iconCreator.fgImages.size();
					Drawable d = getHdDrawable(context, res, res.getIdentifier(iconCreator.fgImages.get(index), "drawable", iconCreator.iconPackName));
					if (d!=null) {
						d.setBounds(0, 0, outSize, outSize);
						d.draw(canvas);
					}
				}
				defaultIcon = new BitmapDrawable(context.getResources(), bm);
				return defaultIcon;
			} catch (Exception e) {
			} finally {
				if (recycleMask && bmMask!=null) bmMask.recycle();
			}
			// Reached only when composing threw, so the default icon is returned without
			// compositing.
			return defaultIcon;
		}
	}
	
	/**
	 * Creates the shared anti-aliased DST_OUT paint when it is absent or has been collected.
	 */
	private static Paint getPaint() {
		if (_paint==null || _paint.get()==null) {
			_paint = new WeakReference<Paint>(new Paint());
			_paint.get().setAntiAlias(true);
			_paint.get().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT)); 
		}
		return _paint.get();
	}
	
	interface Progress {
		void setPosition(int position);
	}
}
