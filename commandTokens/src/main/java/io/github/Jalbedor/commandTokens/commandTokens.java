package io.github.Jalbedor.commandTokens;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public final class commandTokens extends JavaPlugin {

	//declare variables
	public static Permission perm = null;
	public static Economy econ = null;
	File tokensFile;
	File playersFile;
	File configFile;
	FileConfiguration tokens;
	FileConfiguration players;
	FileConfiguration config;
	// true once loadYamls has read all three files; until then the configs are neither used nor saved
	boolean loaded;
	private commandTokensCommandExecutor tokensCommand;

	//on plugin disable
	public void onDisable() {
		if (loaded){
			saveYamls();
		}
		this.getServer().getConsoleSender().sendMessage("[commandTokens] Disabled!");
	}

	//on plugin enable
	public void onEnable() {
		tokensFile = new File(getDataFolder(), "tokens.yml");
		playersFile = new File(getDataFolder(), "players.yml");
		configFile = new File(getDataFolder(), "config.yml");
		
		//write the default configs if missing
		try{
			// A failed copy is logged and startup continues with whatever files exist.
			firstRun();
		} catch (Exception e){
			e.printStackTrace();
		}

		//create our configs
		tokens = new YamlConfiguration();
		players = new YamlConfiguration();
		config = new YamlConfiguration();

		//load the configs
		loadYamls();

		// A file that failed to load leaves its config empty, so the plugin stops here.
		if (!loaded){
			return;
		}

		//get our permissions
		setupPermissions();
		
		//check to use econ
		String useEconomy = config.getConfigurationSection("config").getString("useEconomy");
		
		// Only the text "true", in any case, requests the economy. Otherwise econ stays null.
		if (useEconomy.equalsIgnoreCase("true")){
			//get our econ
			setupEconomy();
		}
		
		//load the time we check token status (minutes converted to ticks)
		int saveInterval = config.getConfigurationSection("config").getInt("saveInterval");
		// saveInterval is in minutes and the scheduler counts ticks at 20 per second, so 5 minutes
		// becomes 5 * 20 * 60 = 6000 ticks. The same value is used for the first delay and the
		// repeat period.
		int saveIntervalTicks = saveInterval * 20 * 60;
		
		//notifiy enabled
		this.getServer().getConsoleSender().sendMessage("[commandTokens] Enabled!");

		//load listeners
		new commandTokensListeners(this);

		//load tokens command executor
		tokensCommand = new commandTokensCommandExecutor(this);
		// "tokens" has to be declared in plugin.yml for getCommand to find it.
		getCommand("tokens").setExecutor(tokensCommand);

		//start time token count check
		getServer().getScheduler().runTaskTimer(this, new Runnable() {

			@Override
			public void run() {
				// runTaskTimer runs on the main server thread, so the timer touches the configs on
				// the same thread as commands do.
				calcTimeLeft();
			}
		}, saveIntervalTicks, saveIntervalTicks);
	}

	//on first run
	//check for configs, if present, do nothing.
	private void firstRun() throws Exception{
		if(!configFile.exists()){
			// This creates the plugin data folder before the first bundled file is copied into it.
			configFile.getParentFile().mkdirs();
			copy(getResource("config.yml"), configFile);
		}
		if(!playersFile.exists()){
			playersFile.getParentFile().mkdirs();
			copy(getResource("players.yml"), playersFile);
		}
		if(!tokensFile.exists()){
			tokensFile.getParentFile().mkdirs();
			copy(getResource("tokens.yml"), tokensFile);
		}
	}

	//on first run
	//we copy our base config file.
	private void copy(InputStream in, File file){
		try{
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of stream, which ends the loop.
			while ((len = in.read(buf)) > 0){
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	//we save our configs
	public void saveYamls() {
		try {
			// Files are saved in this order. If one save throws, the ones after it are not saved.
			config.save(configFile);
			players.save(playersFile);
			tokens.save(tokensFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//we reload our configs
	public void loadYamls() {
		try {
			// Files load in this order. If one load throws, the ones after it keep their empty
			// state and loaded stays false.
			config.load(configFile);
			players.load(playersFile);
			tokens.load(tokensFile);
			loaded = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//our functions for the necessary tasks
	
	//used by command line to use a token
	//use token function: this function uses a token, removes the players current token count down by one, removes money from the players account if economy is enabled, and changes the token to usedup if oneuseonly is true.
	public int useToken(String playerName, String tokenName){
		//check if we using econ
		String useEconomy = config.getConfigurationSection("config").getString("useEconomy");
		
		//get the command the token runs
		String command = tokens.getConfigurationSection("Tokens").getString(tokenName + ".command");
		
		//check if we can use the token
		boolean usedUp = players.getConfigurationSection("Players").getBoolean(playerName + "." + tokenName + ".usedUp");
		
		//if can't use token, return number 5
		if (usedUp == false){
			//split the command into words, "/" separates multiple commands
			String[] commandArray = command.split(" ");
			// A lone "/" word ends one console command and starts the next, and "%player" is
			// replaced by the player name. For example, "give %player diamond / say hi" for Steve
			// dispatches "give Steve diamond " and then "say hi ".
			StringBuilder sbCommand = new StringBuilder();

			//if we not using econ
			if (useEconomy.equalsIgnoreCase("false")){
				int playerTokens = players.getConfigurationSection("Players").getInt(playerName + "." + tokenName + ".quantity");

				// A missing quantity reads as 0 and gives 2, so nothing is dispatched.
				if (playerTokens > 0){
					//build the command and use it
					for(int i = 0; i < commandArray.length; i++){
						if(commandArray[i].equals("%player")){
							sbCommand.append(playerName);
							sbCommand.append(" ");
						} else {
							if(commandArray[i].equals("/")){
								// Commands go through the console sender, so they run with console
								// rights, not the player's.
								Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), sbCommand.toString());
								sbCommand = new StringBuilder();
							} else {
								sbCommand.append(commandArray[i]);
								sbCommand.append(" ");
							}
						}
					}

					//run final command
					Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), sbCommand.toString());

					//remove one token from the player and save it.
					int newTokens = playerTokens - 1;
					// This changes memory only. The file is written by the next players save,
					// which happens on a timer run, in initPlayerConfig or on disable.
					players.set("Players." + playerName + "." + tokenName + ".quantity", newTokens);
					
					//make sure if oneuseonly is true, usedup is set to true
					boolean isOneUseOnly = tokens.getConfigurationSection("Tokens").getBoolean(tokenName + ".oneUseOnly");

					if (isOneUseOnly){
						players.set("Players." + playerName + "." + tokenName + ".usedUp", true);
					}
					
					// Return codes are 1 for used, 2 for none left, 3 for cannot afford, 4 for
					// useEconomy being neither true nor false, and 5 for used up.
					return 1;
				} else {
					return 2;
				}
				
				
			} else {
				//if we enabled econ
				if (useEconomy.equalsIgnoreCase("true")){
					double cost = tokens.getConfigurationSection("Tokens").getDouble(tokenName + ".cost");
					int playerTokens = players.getConfigurationSection("Players").getInt(playerName + "." + tokenName + ".quantity");


					//if player has enough money, and has at least one token
					if (econ != null && econ.has(playerName, cost)){
						if (playerTokens > 0){
							//build the command and use it
							for(int i = 0; i < commandArray.length; i++){
								if(commandArray[i].equals("%player")){
									sbCommand.append(playerName);
									sbCommand.append(" ");
								} else {
									if(commandArray[i].equals("/")){
										Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), sbCommand.toString());
										sbCommand = new StringBuilder();
									} else {
										sbCommand.append(commandArray[i]);
										sbCommand.append(" ");
									}
								}
							}

							//run final command
							Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), sbCommand.toString());

							//remove from players balance
							int newTokens = playerTokens - 1;
							// The cost is withdrawn only after the token's commands have been
							// dispatched.
							econ.withdrawPlayer(playerName, cost);

							//remove one token from the player and save it.
							players.set("Players." + playerName + "." + tokenName + ".quantity", newTokens);

							//make sure if oneuseonly is true, usedup is set to true
							boolean isOneUseOnly = tokens.getConfigurationSection("Tokens").getBoolean(tokenName + ".oneUseOnly");

							if (isOneUseOnly){
								players.set("Players." + playerName + "." + tokenName + ".usedUp", true);
							}
							
							return 1;
						} else {
							//no tokens left! return 2
							return 2;
						}
					} else {
						//can't afford the token! return 3
						return 3;
					} 
				} else {
					//useEconomy is neither true nor false! return 4
					return 4;
				}
			}
		} else {
			return 5;
		}   
	}
	
	//used by internal timer to calculate time until next token
	//function to calculate time to next token add a token if criteria met and still haven't used it up. time is saved in players config.
	public void calcTimeLeft() {
		//the minutes passed since the last check
		int timePassed = config.getConfigurationSection("config").getInt("saveInterval");

		//pull the token list from the tokens conifg file
		Set<String> listOfTokens = tokens.getConfigurationSection("Tokens").getKeys(false);
        String[] tokenList = listOfTokens.toArray(new String[listOfTokens.size()]);

        //pull the all the users that are online.
        Player[] onlinePlayerList = Bukkit.getServer().getOnlinePlayers();
        
        //put them into a neater format.
        List<String> playerList = new ArrayList<String>();

        // Only online players are visited, so offline players' timers do not advance.
        for(Player player : Bukkit.getServer().getOnlinePlayers()){
        	playerList.add(player.getName());
        }
        
        String[] playerName = playerList.toArray(new String[playerList.size()]);
        
        //this is the loop that checks all users and their tokens for timers (minutes) and token counts.
        for (int i = 0; i < playerName.length; i++){
        	for (int c = 0; c < tokenList.length; c++){
        		//calculate a users time with tokens
        		int currentTime = players.getConfigurationSection("Players").getInt(playerName[i] + "." + tokenList[c] + ".timer");
        		//add the passed time onto the timer
				currentTime = currentTime + timePassed;
        		// A token is granted once the saved timer plus this run's minutes reaches
        		// "minutes". For example, with minutes 30 and saveInterval 10, the timer goes 10,
        		// 20, 30 and the third run grants one token.
        		int timeNeeded = tokens.getConfigurationSection("Tokens").getInt(tokenList[c] + ".minutes");
        		int currentTokens = players.getConfigurationSection("Players").getInt(playerName[i] + "." + tokenList[c] + ".quantity");
        		int maxTokens = tokens.getConfigurationSection("Tokens").getInt(tokenList[c] + ".maxQuantity");
        		
        		//check time and tokens quantity
        		if (currentTime > (timeNeeded-1)){
        			//there is room for more tokens
        			if (currentTokens < maxTokens){
        				//set time to zero, and add a new token
        				int newTokens = currentTokens + 1;
        				
        				//get the 'toggos'
        				boolean isOneUseOnly = tokens.getConfigurationSection("Tokens").getBoolean(tokenList[c] + ".oneUseOnly");
        				boolean usedUp = players.getConfigurationSection("Players").getBoolean(playerName[i] + "." + tokenList[c] + ".usedUp");
        				boolean firstRun = players.getConfigurationSection("Players").getBoolean(playerName[i] + "." + tokenList[c] + ".firstRun");
        				
        				//make sure we check the toggo first, before we display we got a new token.
        				if (isOneUseOnly){
        					// One-use tokens are held at a quantity of 1 no matter how many would
        					// be earned.
        					if (newTokens > 1){
        						//tokens is one use only, and we have more than one tokens
        						players.set("Players." + playerName[i] + "." + tokenList[c] + ".quantity", 1);
                				players.set("Players." + playerName[i] + "." + tokenList[c] + ".timer", 0);
                				
                				if(usedUp == false){
                					// firstRun is set to true after the first notice, so the
                					// one-use "earned" message is sent only once per player and
                					// token.
                					if(firstRun == false){
                						onlinePlayerList[i].sendMessage(ChatColor.GOLD + "you have earned a " + tokenList[c] + " !");
                						players.set("Players." + playerName[i] + "." + tokenList[c] + ".firstRun", true);
                					}
                				}
        					} if (newTokens == 1){
        						//tokens is one use only, and out next token becomes our only token.
        						players.set("Players." + playerName[i] + "." + tokenList[c] + ".quantity", 1);
        						players.set("Players." + playerName[i] + "." + tokenList[c] + ".timer", 0);

        						if(usedUp == false){
        							if(firstRun == false){
        								onlinePlayerList[i].sendMessage(ChatColor.GOLD + "you have earned a " + tokenList[c] + " !");
        								players.set("Players." + playerName[i] + "." + tokenList[c] + ".firstRun", true);
        							}
        						}
        					}
        				} else {
        					//token is not one use only
        					players.set("Players." + playerName[i] + "." + tokenList[c] + ".quantity", newTokens);
    						players.set("Players." + playerName[i] + "." + tokenList[c] + ".timer", 0);
        					onlinePlayerList[i].sendMessage(ChatColor.GOLD + "you have earned a " + tokenList[c] + " !");
        				}
        			} if (currentTokens >= maxTokens){
        				//reset timer if we are at or above the max
        				players.set("Players." + playerName[i] + "." + tokenList[c] + ".timer", 0);
        			}
        		} if (currentTime < timeNeeded){
        			//we have to wait before we get our next token
        			players.set("Players." + playerName[i] + "." + tokenList[c] + ".timer", currentTime);
        		}
        	} 
        }
        
        try {
			// players is written to disk once per run, after every player is handled. This also
			// persists quantities and flags that useToken only set in memory.
			players.save(playersFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
        
	}

	//used by command line
	//check status of tokens for players. if you have tokens, displays how many tokens
	public void checkTokenStatus(CommandSender sender, String name){
		//pull our tokens from our tokens config
		Set<String> listOfTokens = tokens.getConfigurationSection("Tokens").getKeys(false);
        String[] tokenList = listOfTokens.toArray(new String[listOfTokens.size()]);
        // tokensShown counts the token types listed, and none gives the "no tokens" message.
        int tokensShown = 0;
        
        for (int c = 0; c < tokenList.length; c++){
        	boolean usedUp = players.getConfigurationSection("Players").getBoolean(name + "." + tokenList[c] + ".usedUp");
        	int tokenAmount = players.getConfigurationSection("Players").getInt(name + "." + tokenList[c] + ".quantity");
        	
        	//make sure we can use this token currently and have atleast one
        	if (usedUp == false){
        		if (tokenAmount > 0){
        			sender.sendMessage(ChatColor.GOLD + "you have " + tokenAmount + " " + tokenList[c] + " tokens");
        			tokensShown++;
        		}
        	}
        }
        if (tokensShown < 1){
        	sender.sendMessage(ChatColor.GOLD + "you have no tokens at this time");
        }
        
	}
	
	//destroys the players config
	//clean playerConfig
	public void cleanPlayerConfig(){
		// This clears every player's data in memory only and does not save.
		players.createSection("Players");
	}
	
	//sets up a player in the players config
	//init playerConfig
	public void initPlayerConfig(String name){
		if (!players.contains("Players." + name)){
			players.createSection("Players." + name);
		}
		
		try {
			// The whole players file is rewritten on each call.
			players.save(playersFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	//check if playername is online
	public boolean isPlayerOnline(String playerName){
		// getPlayerExact matches the full name only, not a prefix.
		if (Bukkit.getPlayerExact(playerName) == null){
			return false;
		} else {
			return true;
		}
	}
	
	//used by command: /tokens help
	//prints out help for tokens
	public void printHelp(CommandSender sender){
		sender.sendMessage(ChatColor.RED + "*****************************");
		sender.sendMessage(ChatColor.RED + "*" + ChatColor.BLUE + "COMMAND TOKENS COMMANDS" + ChatColor.RED + "*");
		sender.sendMessage(ChatColor.RED + "*****************************");
		sender.sendMessage(ChatColor.BLUE + "/tokens check");
		sender.sendMessage(ChatColor.BLUE + "/tokens use [name of token]");
	}
	
	//permissions based functions
	//vault related permissions get
	private boolean setupPermissions(){
		RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.permission.Permission.class);
		if (permissionProvider != null) {
			// perm is set only when Vault has a registered Permission provider.
			perm = permissionProvider.getProvider();
		}
		return (perm != null);
	}

	//add the economy function
	//vault related economy get
	private boolean setupEconomy(){
		RegisteredServiceProvider<Economy> economyProvider = this.getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
        if (economyProvider != null) {
            // econ is set only when Vault has a registered Economy provider.
            econ = economyProvider.getProvider();
        }
        return (econ != null);
	}


}
