/*
 * Shows a dialog fragment that celebrates the user's new rank. It fills an avatar, a name and a
 * rank label from the user held by the application object, plays a bundled intro clip that hands
 * over to a looping clip, and posts a rank-up line to the host's ticker. Three builders each work
 * out the current rank name again from the user's xp through getLevelFromXP, then map it by exact
 * string match to a third-person message, a first-person message or an image address, each with
 * its own fallback. The share buttons pass those results to the host interface. onPause and
 * onResume share the hasBeenPaused flag and the videoView field, which is only set partway through
 * onViewCreated.
 */
package com.cysalor.sssq.fragments.dialogs;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.customui.AvatarImage;
import com.cysalor.sssq.models.Team;
import com.cysalor.sssq.settings.UserSettings;
import com.zendenia.internal.customui.FontTextView;
import com.zendenia.internal.tools.ViewUtils;

import java.io.IOException;

/**
 * Clicks on the close and share buttons arrive in onClick because onViewCreated registers this
 * fragment as their listener through ViewUtils.attachOnClickListeners.
 */
public class FragmentDialogRankUp extends FragmentDialog implements View.OnClickListener
{

    /**
     * Bound in onViewCreated. They stay null if that method returns early because the application
     * is not initialised.
     */
    AvatarImage avatar;
    FontTextView name;
    FontTextView rank;

    /**
     * Its starting visibility comes from the layout. Code here only ever makes it visible, in
     * onResume after a pause.
     */
    ImageView rankUpBackground;
    /**
     * Assigned in onViewCreated only after the initialisation check. The null checks in onPause
     * and onResume cover the early-exit path and any call made before the view exists.
     */
    VideoView videoView;

    /**
     * Set true on the first pause and never cleared in this class, so every resume after the first
     * pause shows the background image.
     */
    boolean hasBeenPaused = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because a fragment's returned view is added to the container by
        // the framework, not by the inflater.
        return inflater.inflate(R.layout.fragment_dialog_rank_up, container, false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // On the first resume, before any pause, nothing changes and the layout's own visibility
        // stands. After a pause the image is made visible. The clip paused in onPause is not
        // restarted here.
        if(this.videoView != null && this.hasBeenPaused) this.rankUpBackground.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The flag is set before the null check, so a pause is recorded even when the video was
        // never created.
        this.hasBeenPaused = true;

        if(this.videoView != null) this.videoView.pause();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The avatar, name, rank and team lookups below read the user from the application object.
        // When initialised is false, popAll is asked to clear the fragment stack, and the return
        // skips all binding, leaving every view field null.
        if(((SkySportsApp) getActivity().getApplication()).initialised == false)
        {
            getInterface().popAll();
            return;
        }

        // Reports this screen to analytics under the name "Rank Up".
        GAReportAnalytics("Rank Up");

        this.avatar = ((AvatarImage) view.findViewById(R.id.fd_avatar_image));
        this.name = ((FontTextView) view.findViewById(R.id.name));
        this.rank = ((FontTextView) view.findViewById(R.id.rank));

        this.rankUpBackground = (ImageView)view.findViewById(R.id.imageBackground);

        this.avatar.initWithUrl(((SkySportsApp) getActivity().getApplication()).user.avatar);
        // Joins first and last name with one space, so "Ann" and "Lee" give "Ann Lee". Unlike
        // getRankUpTextFacebook, it shows the real name even for a guest user.
        this.name.setText(((SkySportsApp) getActivity().getApplication()).user.firstname + " " + ((SkySportsApp) getActivity().getApplication()).user.lastname);

        long points = ((SkySportsApp) getActivity().getApplication()).user.xp;
        // The rank label comes from the same xp-to-level lookup that the three share builders
        // repeat. The label and the shared messages agree as long as the user's xp is unchanged
        // between the two calls.
        String rankString = ((SkySportsApp) getActivity().getApplication()).getLevelFromXP(points).xp_name;

        this.rank.setText(rankString);

        // The ticker is made visible before setTickerText fills it.
        getInterface().showTicker(true);
        setTickerText();

        getInterface().playSound(1);

        // This is the only place videoView is assigned, and it comes after the initialisation
        // check.
        this.videoView = ((VideoView) view.findViewById(R.id.fd_video));

        // An android.resource URI made of the package name and the raw resource id points at the
        // bundled intro clip. The clip is handed to the VideoView as a path string.
        Uri uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.rank_up_intro);
        videoView.setVideoPath(uri.toString());

        // Once the intro clip finishes, switch the player to the looping clip
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // The completion listener is set before start on the line further down, so the end of
            // the intro always reaches this hand-over to the loop clip.
            @Override
            public void onCompletion(MediaPlayer mp) {

                // Completion can arrive after the fragment has left its activity, when getActivity
                // returns null. Returning then avoids building a URI or a data source from a
                // missing context.
                if( (getActivity() == null) || (mp == null) ) return;

                // reset puts the MediaPlayer back into its idle state. setDataSource may only be
                // called on an idle player, so this must come first.
                mp.reset();

                // Uses the same resource URI scheme as the intro, pointing at the looping clip.
                Uri uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.rank_up_loop);
                try
                {
                    mp.setDataSource(getActivity(), uri);
                    // prepareAsync returns at once. Playback starts only when the prepared
                    // callback below runs.
                    mp.prepareAsync();
                    mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {

                            // With looping on, the clip repeats on its own and does not end and
                            // return to the completion listener above, which would load the loop
                            // clip again.
                            mp.setLooping(true);
                            mp.start();
                        }
                    });
                } catch (IOException e)
                {
                    // If the data source cannot be set, the error is only printed. The player
                    // stays reset, so no loop clip plays and the intro's last state remains.
                    e.printStackTrace();
                }
            }
        });

        videoView.start();

        // Registers this fragment as click listener for the three ids that onClick handles: close,
        // native share and Facebook share.
        ViewUtils.attachOnClickListeners(view, this, R.id.close, R.id.share_native, R.id.share_facebook);

        setTickerText();
    }

    /**
     * Looks up the user's team by team_id and posts "<team name>'s <message>" to the ticker, with
     * the message from getRankUpTextFacebook. For a team "Rovers", user "Ann Lee" and rank
     * "Trainee", the line is "Rovers's Ann Lee has become a Trainee!". It needs an attached
     * activity and a team found for the id, since team_name is read directly.
     */
    public void setTickerText()
    {
        Team team = ((SkySportsApp) getActivity().getApplication()).getTeamByID(((SkySportsApp) getActivity().getApplication()).user.team_id);
        getInterface().ticker.setBreakingNews(team.team_name + "'s " + getRankUpTextFacebook());
        getInterface().ticker.setBreakingNews(team.team_name + "'s " + getRankUpTextFacebook());
    }

    /**
     * Left empty; this dialog does nothing when an animation ends.
     */
    @Override
    public void onAnimationEnd()
    {
    }

    @Override
    public void onClick(View view)
    {
        // Ids not in the three cases fall through with no effect.
        switch(view.getId())
        {
            case R.id.close:
                // Closes the dialog without sharing or reporting analytics.
                closeFragment(this);
                break;

            case R.id.share_native:
                // The native share uses the first-person text. After the share call, an analytics
                // event tags which share route was used.
                getInterface().genericShare(getRankUpTextNative());
                getInterface().postAnalytics("rankup_share_native");
                break;

            case R.id.share_facebook:
                // The Facebook share sends the third-person text together with the rank's image
                // address. For an unmatched rank the address is an empty string.
                getInterface().publishFeedDialog(getRankUpTextFacebook(), getRankUpImage());
                getInterface().postAnalytics("rankup_share_fb");
                break;
        }
    }

    /**
     * Builds a third-person rank message. The rank name is worked out from xp, not passed in, and
     * is tested by exact, case-sensitive equals in a fixed order; the first match returns. A guest
     * is named "Guest"; anyone else by first and last name. Any rank name outside the list,
     * including one that differs only in case or spacing, gets the generic fallback. For example,
     * a non-guest "Ann Lee" at "Golden Boot" gives "Ann Lee has won the Golden Boot!".
     */
    public String getRankUpTextFacebook()
    {
        String currentRank = ((SkySportsApp) getActivity().getApplication()).getLevelFromXP(((SkySportsApp) getActivity().getApplication()).user.xp).xp_name;
        String userName;

        // equals is called on what getUserType returns, so that value must not be null. Any type
        // other than exactly "guest" falls to the named branch.
        if( UserSettings.getUserType(getActivity()).equals("guest") )
        {
            userName = "Guest";
        }
        else
        {
            userName = ((SkySportsApp) getActivity().getApplication()).user.firstname + " " + ((SkySportsApp) getActivity().getApplication()).user.lastname;
        }

        if( currentRank.equals("Ball Boy") )                { return userName + " has become a Ball Boy!";      }
        else if( currentRank.equals("Trialist") )           { return userName + " is now a Trialist!";          }
        else if( currentRank.equals("Trainee") )            { return userName + " has become a Trainee!";       }
        else if( currentRank.equals("Junior") )             { return userName + " has become a Junior!";        }
        else if( currentRank.equals("Youth Team") )         { return userName + " is now in the Youth Team!";   }
        else if( currentRank.equals("Academy") )            { return userName + " has joined the Academy!";     }
        else if( currentRank.equals("Apprentice") )         { return userName + " has become an Apprentice!";   }
        else if( currentRank.equals("Pro Contract") )       { return userName + " has received a Pro Contract!";}
        else if( currentRank.equals("Reserves") )           { return userName + " is now in the Reserves!";     }
        else if( currentRank.equals("On Loan") )            { return userName + " has gone out On Loan!";       }
        else if( currentRank.equals("Squad Player") )       { return userName + " is now a Squad Player!";      }
        else if( currentRank.equals("Substitute") )         { return userName + " has been selected as a Substitute!"; }
        else if( currentRank.equals("First Team Debut") )   { return userName + " has made their First Team Debut!";   }
        else if( currentRank.equals("Starting Lineup") )    { return userName + " is now in the Starting Lineup!";   }
        else if( currentRank.equals("First Team Regular") ) { return userName + " has become a First Team Regular!";   }
        else if( currentRank.equals("International Call Up")){ return userName + " has received an International Call-up!";   }
        else if( currentRank.equals("International Debut") ) { return userName + " made their International Debut!";    }
        else if( currentRank.equals("Senior Player") )      { return userName + " is now a Senior Player!";        }
        else if( currentRank.equals("International Regular") ){ return userName + " has become an International Regular!"; }
        else if( currentRank.equals("Seasoned Pro") )       { return userName + " is now a Seasoned Pro!";          }
        else if( currentRank.equals("Fan Favourite") )      { return userName + " is now a Fan Favourite!";     }
        else if( currentRank.equals("Top Earner") )         { return userName + " is now a Top Earner!";        }
        else if( currentRank.equals("Star Player") )        { return userName + " has become a Star Player!";    }
        else if( currentRank.equals("Golden Boot") )        { return userName + " has won the Golden Boot!";    }
        else if( currentRank.equals("Club Captain") )       { return userName + " is now a Club Captain!";        }
        else if( currentRank.equals("Hall of Fame") )       { return userName + " was inducted into Hall of Fame!";  }
        else if( currentRank.equals("International Captain")){ return userName + " is now an International Captain!";   }
        else if( currentRank.equals("National Hero") )      { return userName + " has become a National Hero!";  }
        else if( currentRank.equals("Legend") )             { return userName + " is now a Legend!";             }
        else if( currentRank.equals("Global Superstar") )   { return userName + " has become a Global Superstar!"; }
        else if( currentRank.equals("Special One") )        { return userName + " is the Special One!";          }

        // Reached only when the rank name matched none of the cases above.
        return userName + " has ranked up!";
    }

    /**
     * Builds the first-person message used for the native share. It uses the same rank lookup and
     * ordered exact matching as getRankUpTextFacebook but no user name, so guest status plays no
     * part here.
     */
    public String getRankUpTextNative()
    {
        String currentRank = ((SkySportsApp) getActivity().getApplication()).getLevelFromXP(((SkySportsApp) getActivity().getApplication()).user.xp).xp_name;

        if( currentRank.equals("Ball Boy") )                { return " I've just become a Ball Boy in the Sky Sports Soccer Quiz!";                 }
        else if( currentRank.equals("Trialist") )           { return "I'm now a Trialist in the Sky Sports Soccer Quiz!";                           }
        else if( currentRank.equals("Trainee") )            { return "I've just become a Trainee in the Sky Sports Soccer Quiz!";                    }
        else if( currentRank.equals("Junior") )             { return "I've just become a Junior in the Sky Sports Soccer Quiz!";                     }
        else if( currentRank.equals("Youth Team") )         { return "I'm now in the Youth Team in the Sky Sports Soccer Quiz!";                    }
        else if( currentRank.equals("Academy") )            { return "I've just joined the Academy in the Sky Sports Soccer Quiz!";                 }
        else if( currentRank.equals("Apprentice") )         { return "I've just become an Apprentice in the Sky Sports Soccer Quiz!";               }
        else if( currentRank.equals("Pro Contract") )       { return "I've just received a Pro Contract in the Sky Sports Soccer Quiz!";            }
        else if( currentRank.equals("Reserves") )           { return "I'm now in the Reserves in the Sky Sports Soccer Quiz!";                      }
        else if( currentRank.equals("On Loan") )            { return "I've just gone out On Loan in the Sky Sports Soccer Quiz!";                   }
        else if( currentRank.equals("Squad Player") )       { return "I'm now a Squad Player in the Sky Sports Soccer Quiz!";                       }
        else if( currentRank.equals("Substitute") )         { return "I've just been selected as a Substitute in the Sky Sports Soccer Quiz!";      }
        else if( currentRank.equals("First Team Debut") )   { return "I've just made my First Team Debut in the Sky Sports Soccer Quiz!";         }
        else if( currentRank.equals("Starting Lineup") )    { return "I'm now in the Starting Lineup in the Sky Sports Soccer Quiz!";               }
        else if( currentRank.equals("First Team Regular") ) { return "I'm just become a First Team Regular in the Sky Sports Soccer Quiz!";       }
        else if( currentRank.equals("International Call Up")){ return "I've just received an International Call-Up in the Sky Sports Soccer Quiz!";  }
        else if( currentRank.equals("International Debut") ) { return "I've just made my International Debut in the Sky Sports Soccer Quiz!";         }
        else if( currentRank.equals("Senior Player") )      { return "I'm now a Senior Player in the Sky Sports Soccer Quiz!";                      }
        else if( currentRank.equals("International Regular") ){ return "I've just become an International Regular in the Sky Sports Soccer Quiz!";  }
        else if( currentRank.equals("Seasoned Pro") )       { return "I'm now a Seasoned Pro in the Sky Sports Soccer Quiz!";                       }
        else if( currentRank.equals("Fan Favourite") )      { return "I'm now a Fan Favourite in the Sky Sports Soccer Quiz!";                      }
        else if( currentRank.equals("Top Earner") )         { return "I'm now a Top Earner in the Sky Sports Soccer Quiz!";                         }
        else if( currentRank.equals("Star Player") )        { return "I've just become a Star Player in the Sky Sports Soccer Quiz!";               }
        else if( currentRank.equals("Golden Boot") )        { return "I've just won the Golden Boot in the Sky Sports Soccer Quiz!";                }
        else if( currentRank.equals("Club Captain") )       { return "I'm now a Club Captain in the Sky Sports Soccer Quiz!";                       }
        else if( currentRank.equals("Hall of Fame") )       { return "I've just been inducted into Hall of Fame in the Sky Sports Soccer Quiz!" ;   }
        else if( currentRank.equals("International Captain")){ return "I'm now an International Captain in the Sky Sports Soccer Quiz!";             }
        else if( currentRank.equals("National Hero") )      { return "I've just become a National Hero in the Sky Sports Soccer Quiz!";              }
        else if( currentRank.equals("Legend") )             { return "I'm now a Legend in the Sky Sports Soccer Quiz!";                             }
        else if( currentRank.equals("Global Superstar") )   { return "I've just become a Global Superstar in the Sky Sports Soccer Quiz!";           }
        else if( currentRank.equals("Special One") )        { return "I'm now the Special One in the Sky Sports Soccer Quiz!";                      }


        // Fallback for a rank name that matched nothing above.
        return "I ranked up in the Sky Sports Soccer Quiz!";
    }

    /**
     * Returns the share image address for the current rank. Each file name is the rank's words
     * joined by '+', so adding a rank here means adding a matching branch and image. An unmatched
     * rank returns an empty string, which onClick passes on unchanged.
     */
    public String getRankUpImage()
    {
        String currentRank = ((SkySportsApp) getActivity().getApplication()).getLevelFromXP(((SkySportsApp) getActivity().getApplication()).user.xp).xp_name;

        if( currentRank.equals("Ball Boy") )                { return "https://assets.example/live/sharing/SSSQ+FB+-+Rank+Up+-+Ball+Boy.jpg";                            }
        else if( currentRank.equals("Trialist") )           { return "https://assets.example/live/sharing/SSSQ+FB+-+Rank+Up+-+Trialist.jpg";                            }
        else if( currentRank.equals("Trainee") )            { return "https://assets.example/live/sharing/SSSQ+FB+-+Rank+Up+-+Trainee.jpg";                             }
        else if( currentRank.equals("Junior") )             { return "https://assets.example/live/sharing/SSSQ+FB+-+Rank+Up+-+Junior.jpg";                              }
        else if( currentRank.equals("Youth Team") )         { return "https://assets.example/live/sharing/SSSQ+FB+-+Rank+Up+-+Youth+Team.jpg";                          }
        else if( currentRank.equals("Academy") )            { return "https://assets.example/live/sharing/SSSQ+FB+-+Rank+Up+-+Academy.jpg";                              }
        else if( currentRank.equals("Apprentice") )         { return "https://assets.example/live/sharing/SSSQ+FB+-+Rank+Up+-+Apprentice.jpg";                          }
        else if( currentRank.equals("Pro Contract") )       { return "https://assets.example/live/sharing/SSSQ+FB+-+Rank+Up+-+Pro+Contract.jpg";                       }
        else if( currentRank.equals("Reserves") )           { return "https://assets.example/live/sharing/SSSQ+FB+-+Rank+Up+-+Reserves.jpg";                           }
        else if( currentRank.equals("On Loan") )            { return "https://assets.example/live/sharing/SSSQ+FB+-+Rank+Up+-+On+Loan.jpg";                            }
        else if( currentRank.equals("Squad Player") )       { return "https://assets.example/live/sharing/SSSQ+FB+-+Rank+Up+-+Squad+Player.jpg";                       }
        else if( currentRank.equals("Substitute") )         { return "https://assets.example/live/sharing/SSSQ+FB+-+Rank+Up+-+Substitute.jpg";                         }
        else if( currentRank.equals("First Team Debut") )   { return "https://assets.example/live/sharing/SSSQ+FB+-+Rank+Up+-+First+Team+Debut.jpg";                   }
        else if( currentRank.equals("Starting Lineup") )    { return "https://assets.example/live/sharing/SSSQ+FB+-+Rank+Up+-+Starting+Lineup.jpg";                    }
        else if( currentRank.equals("First Team Regular") ) { return "https://assets.example/live/sharing/SSSQ+FB+-+Rank+Up+-+First+Team+Regular.jpg";                 }
        else if( currentRank.equals("International Call Up")){ return "https://assets.example/live/sharing/SSSQ+FB+-+Rank+Up+-+International+Call+Up.jpg";             }
        else if( currentRank.equals("International Debut") ) { return "https://assets.example/live/sharing/SSSQ+FB+-+Rank+Up+-+International+Debut.jpg";                  }
        else if( currentRank.equals("Senior Player") )      { return "https://assets.example/live/sharing/SSSQ+FB+-+Rank+Up+-+Senior+Player.jpg";                         }
        else if( currentRank.equals("International Regular") ){ return "https://assets.example/live/sharing/SSSQ+FB+-+Rank+Up+-+International+Regular.jpg";               }
        else if( currentRank.equals("Seasoned Pro") )       { return "https://assets.example/live/sharing/SSSQ+FB+-+Rank+Up+-+Seasoned+Pro.jpg";                        }
        else if( currentRank.equals("Fan Favourite") )      { return "https://assets.example/live/sharing/SSSQ+FB+-+Rank+Up+-+Fan+Favourite.jpg";                        }
        else if( currentRank.equals("Top Earner") )         { return "https://assets.example/live/sharing/SSSQ+FB+-+Rank+Up+-+Top+Earner.jpg";                           }
        else if( currentRank.equals("Star Player") )        { return "https://assets.example/live/sharing/SSSQ+FB+-+Rank+Up+-+Star+Player.jpg";                          }
        else if( currentRank.equals("Golden Boot") )        { return "https://assets.example/live/sharing/SSSQ+FB+-+Rank+Up+-+Golden+Boot.jpg";                          }
        else if( currentRank.equals("Club Captain") )       { return "https://assets.example/live/sharing/SSSQ+FB+-+Rank+Up+-+Club+Captain.jpg";                         }
        else if( currentRank.equals("Hall of Fame") )       { return "https://assets.example/live/sharing/SSSQ+FB+-+Rank+Up+-+Hall+of+Fame.jpg";                         }
        else if( currentRank.equals("International Captain")){ return "https://assets.example/live/sharing/SSSQ+FB+-+Rank+Up+-+International+Captain.jpg";              }
        else if( currentRank.equals("National Hero") )      { return "https://assets.example/live/sharing/SSSQ+FB+-+Rank+Up+-+National+Hero.jpg";                        }
        else if( currentRank.equals("Legend") )             { return "https://assets.example/live/sharing/SSSQ+FB+-+Rank+Up+-+Legend.jpg";                               }
        else if( currentRank.equals("Global Superstar") )   { return "https://assets.example/live/sharing/SSSQ+FB+-+Rank+Up+-+Global+Superstar.jpg";                     }
        else if( currentRank.equals("Special One") )        { return "https://assets.example/live/sharing/SSSQ+FB+-+Rank+Up+-+Special+One.jpg";                          }

        return "";
    }

    /**
     * Left empty; this dialog starts no animation of its own.
     */
    @Override
    public void startAnimation()
    {

    }

    @Override
    public boolean onBackPressed()
    {
        // The back press closes the dialog the same way as the close button. The false result is
        // returned to whatever dispatched the back press.
        closeFragment(this);

        return false;
    }


}
